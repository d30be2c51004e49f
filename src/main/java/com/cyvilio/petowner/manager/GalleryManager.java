/*
 * Keeps per-id file folders under an app-private "gallery" directory, through one shared instance
 * whose root folder is set by init. getFiles lists a folder newest-first, and addFile copies a
 * file into one. Both go through copyFile, which tries a channel transfer and falls back to a
 * buffered stream copy if that throws. Static helpers read a file extension, test for photo
 * suffixes, delete whole folders and delete a single file after sending a media-scan broadcast.
 */
package com.cyvilio.petowner.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryManager {
  /**
   * Created eagerly, so every caller shares the one rootDirectory, which stays null until init
   * runs.
   */
  private final static GalleryManager instance = new GalleryManager();
  /**
   * Sorts descending by modification time: files stamped 200 and 100 come out as 200, then 100, so
   * the newest file is first.
   */
  private static final Comparator<File> comparator = (o1, o2) -> Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());

  private File rootDirectory;

  private GalleryManager() {

  }

  public static GalleryManager getInstance() {
    return instance;
  }

  /**
   * Must run before getFiles or addFile so their folders resolve under the app's files directory;
   * mkdirs is a no-op when the folder already exists.
   */
  public void init(Context context) {
    rootDirectory = new File(context.getFilesDir(), "gallery");
    rootDirectory.mkdirs();
  }

  public List<File> getFiles(final String id) {
    File dir = new File(rootDirectory, id);

    dir.mkdirs();

    // listFiles returns null when the path cannot be listed; that case falls through to an empty
    // list instead of null.
    File[] fileList = dir.listFiles();

    if (fileList != null) {
      Arrays.sort(fileList, comparator);
      // Wrapped in a new ArrayList so callers can add or remove entries without touching the
      // sorted array.
      return new ArrayList<>(Arrays.asList(fileList));
    }

    return new ArrayList<>();
  }

  public boolean addFile(final String id, final File f) {
    File dir = new File(rootDirectory, id);
    dir.mkdirs();
    // The copy keeps the source's name, and FileOutputStream truncates any file of that name
    // already in the folder.
    return copyFile(f, new File(dir, f.getName()));
  }

  public boolean copyFile(String path, String folder) {
    File f = new File(path);
    File dest = new File(folder, f.getName());
    return copyFile(f, dest);
  }

  public boolean deleteFile(final String id, final String filePath) {
    return new File(filePath).delete();
  }

  public boolean deleteFolder(final String location) {
    File dir = new File(location);
    // Only direct children are deleted; the final dir.delete succeeds only once the directory is
    // empty, so its result shows whether every child went.
    String[] children = dir.list();

    if (children != null) {
      for (String child : children) {
        new File(dir, child).delete();
      }
    }

    return dir.delete();
  }

  public static boolean copyFile(File source, File target) {
    // copy file using java.nio.FileChannel, falling back to a stream copy on failure
    try (
        FileInputStream inputStream = new FileInputStream(source);
        FileOutputStream outputStream = new FileOutputStream(target);
        FileChannel inChannel = inputStream.getChannel();
        FileChannel outChannel = outputStream.getChannel()) {
      inChannel.transferTo(0, inChannel.size(), outChannel);
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception from opening or transferring, after the streams are closed, sends the copy
      // through the byte-by-byte path, whose result becomes the answer.
      return copyFileSlow(source, target);
    }

    return true;
  }

  public static boolean copyFileSlow(File source, File dest) {
    try (
        InputStream is = new FileInputStream(source);
        OutputStream os = new FileOutputStream(dest)) {
      byte[] buffer = new byte[1024];
      int length;
      // Reads up to 1024 bytes at a time and stops once read returns -1 at end of file.
      while ((length = is.read(buffer)) > 0) {
        os.write(buffer, 0, length);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public static String getExtension(final File f) {
    final String path = f.getAbsolutePath();
    // Returns the text after the last dot: "/x/cat.jpg" gives "jpg". With no dot, lastIndexOf is
    // -1, so the whole absolute path comes back.
    return path.substring(path.lastIndexOf(".") + 1);
  }

  public static boolean deleteFromGallery(Context context, String filePath) {
    File f = new File(filePath);
    Uri contentUri = Uri.fromFile(f);
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
    // The scan broadcast is sent before the file is deleted; the return value reflects only the
    // delete.
    context.sendBroadcast(mediaScanIntent);
    return f.delete();
  }

  public static boolean isPhoto(String fileName) {
    // The suffix test is case-sensitive, so "CAT.JPG" is not counted as a photo.
    return fileName.endsWith("jpg") || fileName.endsWith("png") || fileName.endsWith("jpeg");
  }
}
