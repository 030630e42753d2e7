package baem.barmanager.model.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the export files found by ImporterActivity to ListImportFilesActivity. Only the paths
 * are written to the parcel, in list order, and CREATOR turns them back into files.
 */
public class FileParcelable implements Parcelable {

	public static final Parcelable.Creator<FileParcelable> CREATOR = new Parcelable.Creator<FileParcelable>() {
		@Override
		public FileParcelable createFromParcel(Parcel source) {
			return new FileParcelable(source);
		}

		@Override
		public FileParcelable[] newArray(int size) {
			return new FileParcelable[size];
		}
	};

	private List<File> files = new ArrayList<File>();

	public FileParcelable() {
		super();
	}

	private FileParcelable(Parcel source) {
		List<String> paths = new ArrayList<String>();
		source.readStringList(paths);
		for (String path : paths) {
			this.files.add(new File(path));
		}
	}

	public void addAllFiles(List<File> filesToAdd) {
		this.files.addAll(filesToAdd);
	}

	public List<File> getFiles() {
		return this.files;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		List<String> paths = new ArrayList<String>();
		for (File file : this.files) {
			paths.add(file.getPath());
		}
		dest.writeStringList(paths);
	}

}
