/*
 * Shows the files of one vault folder in a swipeable pager and keeps the toolbar title in step
 * with the page on screen. The folder is read once into the things array, and FpPicShow displays
 * that array. On Android Q and above the folder lives under the app's private files directory;
 * below Q it lives under external storage. Delete and unhide are confirmed in a dialog first.
 * Unhide copies the file in a background task, and after any change the folder is listed again and
 * the pager is rebuilt, or the activity closes if the folder is now empty.
 */
package com.pririro.applock;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialog;
import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener;
import com.pririro.applock.mediasafe.FpPicShow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Full-screen pager over the files of one vault folder. It opens at the index passed as
 * "CurrentPosition". The menu can delete, share or move out the file on screen, and each of these
 * acts on things[mCurrentPosition].
 */
public class Imgviewerz extends AppCompatActivity {
    /**
     * The pager's adapter is replaced whenever the folder is listed again, so this view stays
     * while its pages change.
     */
    ViewPagerFixed viewPager;
    /**
     * Folder name used to build the external-storage path below Android Q.
     */
    String currentDir;
    FpPicShow imageViewAdapter;
    /**
     * Folder name used to build the app-private path on Android Q and above.
     */
    String otherDir;
    /**
     * Shared by both unhide tasks; each task creates it in onPreExecute before any progress
     * arrives.
     */
    ProgressDialog progressDialog;
    File thingsDir;
    /**
     * The adapter and every menu action index into this same array, so it must be replaced
     * together with the adapter after a file is removed.
     */
    File[] things;
    Toolbar toolbar;
    /**
     * Zero-based index of the page on screen; the title shows it plus one.
     */
    int mCurrentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // because a window feature has to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_previewimg);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bgbehind);
        currentDir = getString(R.string.photospace);
        otherDir = getString(R.string.imgspacetwo);
        // With no extra, the pager opens on the first file.
        mCurrentPosition = getIntent().getIntExtra("CurrentPosition", 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thingsDir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + otherDir);
        } else {
            thingsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.thedirectory) + File.separator + currentDir + File.separator);
        }
        // File.listFiles gives no guaranteed order, but the pager and the menu actions both use
        // this one array, so an index means the same file in both.
        things = thingsDir.listFiles();
        // For example, opening at index 2 in a folder of 5 files gives the title "3/5".
        getSupportActionBar().setTitle((mCurrentPosition + 1) + "/" + things.length);
        viewPager = findViewById(R.id.pagerfix);
        imageViewAdapter = new FpPicShow(this, things);
        viewPager.setAdapter(imageViewAdapter);
        // The current item is set after the adapter, because the pager can only move to a page its
        // adapter already holds.
        viewPager.setCurrentItem(mCurrentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Page swipes update the shared index here, so delete, share and unhide act on the
                // page the user can see.
                mCurrentPosition = i;
                toolbar.setTitle((mCurrentPosition + 1) + "/" + things.length);
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_delete:
                // The delete runs only from the dialog's positive button; Cancel does nothing.
                new TTFancyGifDialog.Builder(this).setTitle("Are you sure you want to delete").setMessage("You won't be able to recover deleted files").setPositiveBtnText("Ok").setPositiveBtnBackground("#22b573").setNegativeBtnText("Cancel").setNegativeBtnBackground("#D3D3D3").setGifResource(R.drawable.alerdel).isCancellable(true).OnPositiveClicked(new TTFancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                        // The folder path is rebuilt after the delete, so the listing matches the
                        // running Android version.
                        things[mCurrentPosition].delete();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            thingsDir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + otherDir);
                        } else {
                            thingsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.thedirectory) + File.separator + currentDir + File.separator);
                        }
            // The folder is listed again so the array no longer holds the deleted file.
            things = thingsDir.listFiles();
                        if (things.length > 0) {
                            // For example, deleting index 4 of 5 files leaves 4 files, so min(4,
                            // 3) = 3 and the title reads "4/4".
                            mCurrentPosition = Math.min(mCurrentPosition, things.length - 1);
                            toolbar.setTitle((mCurrentPosition + 1) + "/" + things.length);
                            // A new adapter is built over the new array, and the old index is
                            // kept (or moved back to the new last file when the last one went).
                            // After a delete, the file that followed the deleted one now sits at
                            // the same index and is shown.
                            viewPager.removeAllViews();
                            imageViewAdapter = new FpPicShow(Imgviewerz.this, things);
                            viewPager.setAdapter(imageViewAdapter);
                            viewPager.setCurrentItem(mCurrentPosition);
                            return;
                        }
                        // Nothing is left to show once the folder is empty.
                        finish();
                    }
                }).OnNegativeClicked(new TTFancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).build();
                // This returns at once; the delete happens later, when the dialog's button is
                // pressed.
                return true;
            case R.id.menu_share:
                File file = things[mCurrentPosition];
                // FileProvider.getUriForFile needs a provider declared for this app under the
                // authority "<package>.provider", and it throws if the file lies outside that
                // provider's configured paths.
                Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The MIME type is asked from the content resolver for the provider URI, so
                // receiving apps can filter by type.
                intent.setType(getContentResolver().getType(uriForFile));
                intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                try {
                    // The send intent goes out without a chooser; when no app can take it, a toast
                    // is shown instead of crashing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.menu_unhide:
                new TTFancyGifDialog.Builder(this).setTitle("Are you sure you want to Unhide?").setMessage("Selected files will no longer remain hidden").setPositiveBtnText("Ok").setPositiveBtnBackground("#22b573").setNegativeBtnText("Cancel").setNegativeBtnBackground("#D3D3D3").setGifResource(R.drawable.alerdel).isCancellable(true).OnPositiveClicked(new TTFancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                        // Only the absolute path is handed to the task, so the task does not
                        // depend on the array holding the same file when it later runs.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            new UnhideOneToDocuments().execute(things[mCurrentPosition].getAbsolutePath());
                        } else {
                            new UnhideOne().execute(things[mCurrentPosition].getAbsolutePath());
                        }
                    }
                }).OnNegativeClicked(new TTFancyGifDialogListener() {
                    @Override
                    public void OnClick() {
                    }
                }).build();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Used below Android Q: copies the file to a folder under external storage, deletes the vault
     * copy, and then relists the external vault folder.
     */
    private class UnhideOne extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread before doInBackground starts, so onProgressUpdate always
            // finds a dialog to update.
            progressDialog = new ProgressDialog(Imgviewerz.this);
            progressDialog.setIndeterminate(false);
            // A maximum of 100 matches the whole percentages that doInBackground publishes.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide image");
            progressDialog.setMessage("Unhiding image. Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... paths) {
            String restoredName;
            String mainPath = paths[0];
            String destinationPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator) + getString(R.string.thetwospace) + File.separator + getString(R.string.imgspacetwo) + File.separator;
            // Splits the path at its last "/": "/a/b/x.jpg.lock" gives fileName "x.jpg.lock" and
            // completepath "/a/b/".
            String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
            String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
            try {
                File directory = new File(destinationPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The source size is read before copying, to turn the bytes copied so far into a
                // percentage.
                long fileSize = new File(paths[0]).length();
                InputStream fileInputStream = new FileInputStream(completepath + fileName);
                // Every ".lock" in the name is removed, so "x.jpg.lock" is restored as "x.jpg".
                if (fileName.contains(".lock")) {
                    restoredName = fileName.replace(".lock", "");
                } else {
                    restoredName = fileName;
                }
                // FileOutputStream truncates a file that already has this name, so an earlier
                // restored file with the same name is replaced.
                OutputStream fileOutputStream = new FileOutputStream(destinationPath + restoredName);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    // For example, 3072 bytes copied of 10240 gives 100 * 3072 / 10240 = 30; the
                    // value is sent as a string and parsed back in onProgressUpdate.
                    publishProgress("" + ((int) ((100 * total) / fileSize)));
                    fileOutputStream.write(buffer, 0, read);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                // The source is deleted only after both streams are closed; if any step above
                // throws, control jumps to the catch and the vault file stays in place.
                new File(completepath + fileName).delete();
                // Asks the media scanner to index the restored file, so it appears in gallery
                // apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destinationPath + restoredName))));
            } catch (FileNotFoundException e) {
                // Failures are only logged; doInBackground returns null either way, so
                // onPostExecute still closes the dialog and reloads the folder.
                Log.e("tag", e.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread with the string published by doInBackground.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The folder is listed again and the index is clamped to the new last file, the same
            // way as after a delete.
            thingsDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.thedirectory) + File.separator + currentDir + File.separator);
            things = thingsDir.listFiles();
            if (things.length > 0) {
                mCurrentPosition = Math.min(mCurrentPosition, things.length - 1);
                toolbar.setTitle((mCurrentPosition + 1) + "/" + things.length);
                viewPager.removeAllViews();
                imageViewAdapter = new FpPicShow(Imgviewerz.this, things);
                viewPager.setAdapter(imageViewAdapter);
                viewPager.setCurrentItem(mCurrentPosition);
                return;
            }
            // The activity closes when no file remains to show.
            finish();
        }
    }

    /**
     * Used on API 29 and above. Same copy, rename, delete and scan steps as UnhideOne, but the
     * destination is the public Documents directory, and afterwards the app-private folder is
     * reloaded.
     */
    private class UnhideOneToDocuments extends AsyncTask<String, String, String> {
        /**
         * The dialog is set up the same way as in UnhideOne, and the progress values arrive as
         * percentages from 0 to 100.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Imgviewerz.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide image");
            progressDialog.setMessage("Unhiding image. Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... paths) {
            String destinationPath;
            String restoredName;
            String mainPath = paths[0];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The public Documents directory path is used directly, with "/" added so the
                // restored file name can be appended.
                destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
            } else {
                destinationPath = null;
            }
            String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
            String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
            try {
                File directory = new File(destinationPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                // The percentage is computed from this size the same way as in UnhideOne.
                long fileSize = new File(paths[0]).length();
                InputStream fileInputStream = new FileInputStream(completepath + fileName);
                if (fileName.contains(".lock")) {
                    restoredName = fileName.replace(".lock", "");
                } else {
                    restoredName = fileName;
                }
                // A file with the same name already in Documents is overwritten.
                OutputStream fileOutputStream = new FileOutputStream(destinationPath + restoredName);
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    publishProgress("" + ((int) ((100 * total) / fileSize)));
                    fileOutputStream.write(buffer, 0, read);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                // The private vault copy is removed only after a full copy; an exception skips
                // this delete.
                new File(completepath + fileName).delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destinationPath + restoredName))));
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Reloads the app-private vault folder, since the file just left that folder.
            thingsDir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + otherDir);
            things = thingsDir.listFiles();
            if (things.length > 0) {
                mCurrentPosition = Math.min(mCurrentPosition, things.length - 1);
                toolbar.setTitle((mCurrentPosition + 1) + "/" + things.length);
                viewPager.removeAllViews();
                imageViewAdapter = new FpPicShow(Imgviewerz.this, things);
                viewPager.setAdapter(imageViewAdapter);
                viewPager.setCurrentItem(mCurrentPosition);
                return;
            }
            finish();
        }
    }
}
