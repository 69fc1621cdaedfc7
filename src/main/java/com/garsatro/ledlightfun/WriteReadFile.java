/*
 * Each instance does all its work from the constructor. The action string picks the operation, and
 * the context, data and listener are kept in fields for the dialog handlers that run later. Files
 * sit in the context's private files folder with the .led extension. savedFiles strips the
 * extension for display, and the read and write paths add it back. After a delete, the listener
 * gets null for both name and data.
 */
package com.garsatro.ledlightfun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saved drawings, as text files in the app's files folder. "FileSave" asks for a name and writes
 * dataToFile, "FileOpen" lists the saved files and reads the chosen one, "FileDelete" deletes them
 * all; each then hands the file's name and contents to the listener.
 */
public class WriteReadFile {

	private static final String TAG = "garsatroAPP";
	private static final String EXTENSION = ".led";
	private Context mContext;
	private String dataToFile;
	private WriteReadFileListener mListener;

	public interface WriteReadFileListener {
		public void onChosenFile(String chosenFile, String dataFromFile);
	}

	/**
	 * fileName is offered in the save dialog; it may be null.
	 */
	public WriteReadFile(Context context, String action, String fileName, String dataToFile, WriteReadFileListener listener) {
		// Stored before dispatch because the dialog click handlers read them after the constructor
		// has returned.
		mContext = context;
		this.dataToFile = dataToFile;
		mListener = listener;
		// Any other action string does nothing, and a null action makes equals throw.
		if (action.equals("FileSave"))
			saveFile(fileName);
		else if (action.equals("FileOpen"))
			openFile();
		else if (action.equals("FileDelete"))
			deleteFiles();
	}

	private void saveFile(String fileName) {
		final EditText input = new EditText(mContext);
		// A null name leaves the field empty.
		input.setText(fileName);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Save as").setView(input);
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The name is trimmed, so a name of only spaces is refused like an empty one.
				String name = input.getText().toString().trim();
				if (name.length() == 0) {
					showToast("Please enter a file name.");
					return;
				}
				try {
					// A name such as "star" becomes star.led. MODE_PRIVATE replaces an existing
					// file of that name without asking, and a name containing a path separator
					// makes openFileOutput throw, which is logged below.
					FileOutputStream out = mContext.openFileOutput(name + EXTENSION, Context.MODE_PRIVATE);
					// getBytes and the new String used when reading both use the platform default
					// charset, so the text round-trips on one device.
					out.write(dataToFile.getBytes());
					out.close();
					showToast("File saved.");
					// The listener is told only after the write succeeds; on failure nothing is
					// shown apart from the log entry.
					mListener.onChosenFile(name, dataToFile);
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();
	}

	private void openFile() {
		final String[] files = savedFiles();
		if (files.length == 0) {
			showToast("No saved files.");
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Open").setItems(files, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					FileInputStream in = mContext.openFileInput(files[which] + EXTENSION);
					// The buffer is sized by available(), and readFully throws EOFException if
					// fewer bytes arrive; that exception is logged.
					byte[] data = new byte[in.available()];
					new DataInputStream(in).readFully(data);
					in.close();
					mListener.onChosenFile(files[which], new String(data));
				} catch (Exception e) {
					Log.e(TAG, "Error: " + e.toString());
				}
			}
		});
		builder.create().show();
	}

	private void deleteFiles() {
		for (String file : savedFiles())
			mContext.deleteFile(file + EXTENSION);
		// Called even when there was no file to delete.
		mListener.onChosenFile(null, null);
	}

	/**
	 * The names of the saved drawings, without their extension, in alphabetical order.
	 */
	private String[] savedFiles() {
		List<String> files = new ArrayList<String>();
		// fileList also returns other files, such as ledlightfun.png; only names ending in .led
		// pass, so "star.led" yields "star".
		for (String file : mContext.fileList())
			if (file.endsWith(EXTENSION))
				files.add(file.substring(0, file.length() - EXTENSION.length()));
		// The natural String order is case-sensitive, so names in upper case sort before those in
		// lower case.
		Collections.sort(files);
		return files.toArray(new String[0]);
	}

	private void showToast(String toast) {
		Toast msg = Toast.makeText(mContext, toast, Toast.LENGTH_LONG);
		// Centres the toast and halves its default offsets.
		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
		msg.show();
	}
}
