/*
 * Holds a column name and direction and builds SQL ORDER BY fragments with case-insensitive
 * collation. Choosing the same column again flips the direction, and choosing another resets it to
 * DESC. After the no-arg constructor, sortType is null, so setSortType throws until a type exists.
 */
package baem.barmanager.util;

public class SortUtil {

    private String sortType;
    private String sortDirection;
    
    public SortUtil() {}

    public SortUtil(String sortType, String sortDirection) {
        this.sortType = sortType;
        this.sortDirection = sortDirection;
    }

    public void setSortType(String sortType) {
        // For example, title ASC followed by setSortType("title") becomes title DESC, while
        // picking a different column gives DESC.
        if(this.sortType.equals(sortType)) {
            if (sortDirection.equals(" ASC")) {
                sortDirection = " DESC";
            } 
            else {
                sortDirection = " ASC";
            }
        }
        else {
            sortDirection = " DESC";
        }
        this.sortType = sortType;
    }
    
    public void setSortDirection(String sortDirection) {
        // Only exactly " ASC", with its leading space, keeps ascending; any other value becomes "
        // DESC".
        if(sortDirection.equals(" ASC")) {
            this.sortDirection = " ASC";
        } 
        else {
            this.sortDirection = " DESC";
        }
    }
    
    public String getOrderString() {
        return sortType + " COLLATE NOCASE " + sortDirection;
    }

    public String getRawOrderString() {
        String sortTypeOrder;
        // Rows with equal bar filter values are then ordered by title, ascending.
        if (sortType.equals(PreferenceUtil.BARFILTER)) {
            sortTypeOrder = " ORDER BY " + sortType + " COLLATE NOCASE " + sortDirection +
                    ", title COLLATE NOCASE " + " ASC";
        }
        else {
            sortTypeOrder = " ORDER BY " + sortType + " COLLATE NOCASE " + sortDirection;
        }
        
        return sortTypeOrder;
    }

}
