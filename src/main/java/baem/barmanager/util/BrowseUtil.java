package baem.barmanager.util;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Workflow:
 * 
 * set the current cursor:
 * @see BrowseUtil.getInstance(Cursor cursor) 
 * 
 * To get the instance of that cursor call and set the current id:
 * @see BrowseUtil.getInstance(long id)
 * 
 * now you can get the previous or the next id of that cursor
 * @see BrowseUtil.getNextId()
 * @see BrowseUtil.getPrevId()
 * 
 */
public class BrowseUtil {
    
    /**
     * All state is static and shared, so only one cursor can be browsed at a time.
     */
    private static BrowseUtil instance;
    private static ArrayList<Integer> list = new ArrayList<Integer>();
    private static ListIterator<Integer> listIt;
    private static String cursorID= "";
    
    private static long currentID;
    
    public static BrowseUtil getInstance(Cursor cursor) {
        // The cursor's toString() is the cache key. Passing the same cursor again keeps the
        // current list and iterator position.
        if(!cursorID.equals(cursor.toString())) {
            cursorID = cursor.toString();
            instance = new BrowseUtil();
            
            list.clear();
            
            // Reads the _ID of every row and leaves the cursor after its last row.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                int columnIndex = cursor.getColumnIndex(BaseColumns._ID); 
                list.add(cursor.getInt(columnIndex));
                cursor.moveToNext();
            }
            
            listIt = list.listIterator();
        }
        return instance;
    }
    
    public static BrowseUtil getInstance(long id) {
        currentID = id;
        
        // No cursor has been loaded yet, so next and previous both return the given id.
        if (listIt == null) { // in case of opening the details outside the list
            return NullObject.getInstance(id);
        }
        
        // Scans from the start of the list. An absent id leaves the iterator at the end.
        listIt = list.listIterator();
        while(listIt.hasNext()) {
            int nextID =  listIt.next();
            if(nextID == id)
                break;
        }
        return instance;
    }

    /**
     * Wraps to the first id after the last one.
     */
    public long getNextId() {  
        if (!listIt.hasNext()) {
            listIt = list.listIterator(0);
        }
        
        long tempId = listIt.next();

        // After a change of direction, a ListIterator returns the element it just returned, and
        // getInstance(id) leaves it right after currentID. This loop skips that repeat and wraps
        // like the check above. A list holding only currentID gives currentID back.
        while(tempId == currentID && list.size() > 1) {
            if (!listIt.hasNext()) {
                listIt = list.listIterator(0);
            }
            tempId = listIt.next();
        }
        currentID = tempId;
        
        return currentID;
    }

    public long getPrevId() {
        if (!listIt.hasPrevious()) {
            listIt = list.listIterator(list.size());
        }
        
        long tempId = listIt.previous();
        
        while(tempId == currentID && list.size() > 1) {
            if (!listIt.hasPrevious()) {
                listIt = list.listIterator(list.size());
            }
            tempId = listIt.previous();
        }
        currentID = tempId;
        
        return currentID;
    }
    

    // Null Object
    
    public static final class NullObject extends BrowseUtil {
        private long id;
        
        public NullObject(long id) {
            this.id = id;
        }
        
        @Override
        public long getNextId() {
            return id;
        }

        @Override
        public long getPrevId() {
            return id;
        }
        
        public static BrowseUtil getInstance(long id) {
            return new NullObject(id);
        }
    }
    
    
}
