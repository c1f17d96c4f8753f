package com.pririro.applock;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
 * acts on thingz[mCurrentPosition].
 */
public class Imgviewerz extends AppCompatActivity {
    ViewPagerFixed applockvpf;
    String curentdr;
    FpPicShow imageViewAdapter;
    String otherthr;
    ProgressDialog progressDialog;
    File thingdirectory;
    File[] thingz;
    Toolbar uper;
    int mCurrentPosition = 0;

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate and setContentView. The
        // platform rejects feature requests once the content has been set.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_previewimg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.uper = toolbar;
        toolbar.setTitleTextColor(-1);
        setSupportActionBar(this.uper);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bgbehind);
        this.curentdr = getString(R.string.photospace);
        this.otherthr = getString(R.string.imgspacetwo);
        // Index into the folder listing chosen by the caller. It falls back to 0 when the extra is
        // absent.
        this.mCurrentPosition = getIntent().getIntExtra("CurrentPosition", 0);
        // The folder depends on the API level. On 29 and above it is in the app's private files
        // dir under "PhotoVideoVault"; below that it is on shared external storage. The delete
        // handler and both unhide tasks rebuild this same path, so all four must stay in step.
        if (Build.VERSION.SDK_INT >= 29) {
            this.thingdirectory = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + this.otherthr);
        } else {
            this.thingdirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.thedirectory) + File.separator + this.curentdr + File.separator);
        }
        this.thingz = this.thingdirectory.listFiles();
        // The title is 1-based. Index 2 in a folder of 5 files shows "3/5".
        getSupportActionBar().setTitle((this.mCurrentPosition + 1) + "/" + this.thingz.length);
        this.applockvpf = (ViewPagerFixed) findViewById(R.id.pagerfix);
        this.imageViewAdapter = new FpPicShow(this, this.thingz);
        this.applockvpf.setAdapter(this.imageViewAdapter);
        this.applockvpf.setCurrentItem(this.mCurrentPosition);
        // Keeps mCurrentPosition equal to the visible page, so delete, share and unhide always act
        // on the file the user is looking at.
        this.applockvpf.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int i) {
                Imgviewerz.this.mCurrentPosition = i;
                Imgviewerz.this.uper.setTitle((Imgviewerz.this.mCurrentPosition + 1) + "/" + Imgviewerz.this.thingz.length);
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_image, menu);
        return true;
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_delete:
                // Nothing is deleted unless the positive button is pressed. Cancel does nothing.
                new TTFancyGifDialog.Builder(this).setTitle("Are you sure you want to delete").setMessage("You won't be able to recover deleted files").setPositiveBtnText("Ok").setPositiveBtnBackground("#22b573").setNegativeBtnText("Cancel").setNegativeBtnBackground("#D3D3D3").setGifResource(R.drawable.alerdel).isCancellable(true).OnPositiveClicked(new TTFancyGifDialogListener() {
                    @Override // com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener
                    public void OnClick() {
                        // After deleting, the folder is listed again rather than the array being
                        // edited. Count and order therefore always come from what is on disk.
                        Imgviewerz.this.thingz[Imgviewerz.this.mCurrentPosition].delete();
                        if (Build.VERSION.SDK_INT >= 29) {
                            Imgviewerz.this.thingdirectory = new File(Imgviewerz.this.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + Imgviewerz.this.otherthr);
                        } else {
                            Imgviewerz.this.thingdirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Imgviewerz.this.getString(R.string.thedirectory) + File.separator + Imgviewerz.this.curentdr + File.separator);
                        }
                        Imgviewerz.this.thingz = Imgviewerz.this.thingdirectory.listFiles();
                        if (Imgviewerz.this.thingz.length > 0) {
                            Imgviewerz.this.mCurrentPosition = Math.min(Imgviewerz.this.mCurrentPosition, Imgviewerz.this.thingz.length - 1);
                            Imgviewerz.this.uper.setTitle((Imgviewerz.this.mCurrentPosition + 1) + "/" + Imgviewerz.this.thingz.length);
                            // A new adapter is built over the new array, and the old index is
                            // kept (or moved back to the new last file when the last one went).
                            // After a delete, the file that followed the deleted one now sits at
                            // the same index and is shown.
                            Imgviewerz.this.applockvpf.removeAllViews();
                            Imgviewerz imgviewerz = Imgviewerz.this;
                            imgviewerz.imageViewAdapter = new FpPicShow(imgviewerz, imgviewerz.thingz);
                            Imgviewerz.this.applockvpf.setAdapter(Imgviewerz.this.imageViewAdapter);
                            Imgviewerz.this.applockvpf.setCurrentItem(Imgviewerz.this.mCurrentPosition);
                            return;
                        }
                        // The last file was removed, so there is no page left and the viewer
                        // closes.
                        Imgviewerz.this.finish();
                    }
                }).OnNegativeClicked(new TTFancyGifDialogListener() {
                    @Override // com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener
                    public void OnClick() {
                    }
                }).build();
                return true;
            case R.id.menu_share:
                File file = this.thingz[this.mCurrentPosition];
                // The authority is the package name plus ".provider". It must match a provider
                // declared in the manifest whose paths cover this folder, otherwise getUriForFile
                // throws IllegalArgumentException.
                Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                // The MIME type comes from the provider, based on the file name.
                intent.setType(getContentResolver().getType(uriForFile));
                intent.putExtra("android.intent.extra.STREAM", uriForFile);
                // If no app accepts a SEND of this type, a toast is shown instead of the activity
                // crashing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(this, "No application found to open this file.", 1).show();
                }
                return true;
            case R.id.menu_unhide:
                new TTFancyGifDialog.Builder(this).setTitle("Are you sure you want to Unhide?").setMessage("Selected files will no longer remain hidden").setPositiveBtnText("Ok").setPositiveBtnBackground("#22b573").setNegativeBtnText("Cancel").setNegativeBtnBackground("#D3D3D3").setGifResource(R.drawable.alerdel).isCancellable(true).OnPositiveClicked(new TTFancyGifDialogListener() {
                    @Override // com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener
                    public void OnClick() {
                        // The task is picked by the same API-29 split used to choose the folder.
                        if (Build.VERSION.SDK_INT >= 29) {
                            new Unvislatest().execute(Imgviewerz.this.thingz[Imgviewerz.this.mCurrentPosition].getAbsolutePath());
                        } else {
                            new Unvisold().execute(Imgviewerz.this.thingz[Imgviewerz.this.mCurrentPosition].getAbsolutePath());
                        }
                    }
                }).OnNegativeClicked(new TTFancyGifDialogListener() {
                    @Override // com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener
                    public void OnClick() {
                    }
                }).build();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Used below API 29. Copies one vault file into a public folder on external storage with
     * ".lock" taken out of its name, deletes the source, then asks the media scanner to index the
     * copy.
     */
    private class Unvisold extends AsyncTask<String, String, String> {
        private Unvisold() {
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user. It stays up until onPostExecute
            // dismisses it.
            Imgviewerz.this.progressDialog = new ProgressDialog(Imgviewerz.this);
            Imgviewerz.this.progressDialog.setIndeterminate(false);
            Imgviewerz.this.progressDialog.setMax(100);
            Imgviewerz.this.progressDialog.setProgressStyle(1);
            Imgviewerz.this.progressDialog.setCancelable(false);
            Imgviewerz.this.progressDialog.setTitle("Unhide image");
            ProgressDialog progressDialog = Imgviewerz.this.progressDialog;
            progressDialog.setMessage("Unhiding image. Please wait...");
            Imgviewerz.this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        protected String doInBackground(String... strArr) {
            String str;
            String str2 = strArr[0];
            String str3 = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator) + Imgviewerz.this.getString(R.string.thetwospace) + File.separator + Imgviewerz.this.getString(R.string.imgspacetwo) + File.separator;
            // The path is split at the last "/". For example, "/v/p/x.jpg.lock" gives the name
            // "x.jpg.lock" and the dir "/v/p/". Joining them again reopens the same file.
            String substring = str2.substring(str2.lastIndexOf("/") + 1);
            String substring2 = str2.substring(0, str2.lastIndexOf("/") + 1);
            try {
                File file = new File(str3);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(strArr[0]);
                long length = file2.length();
                InputStream fileInputStream = new FileInputStream(substring2 + substring);
                // replace removes every ".lock" in the name, not just a trailing one. For example,
                // "x.jpg.lock" becomes "x.jpg".
                if (substring.contains(".lock")) {
                    str = substring.replace(".lock", "");
                } else {
                    str = substring;
                }
                OutputStream fileOutputStream = new FileOutputStream(str3 + str);
                byte[] bArr = new byte[1024];
                long j = 0;
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    // Percent copied so far, e.g. 3072 of 10240 bytes gives 30. It is computed in
                    // long so that 100 * bytes cannot overflow int on large files.
                    long j2 = j + read;
                    publishProgress("" + ((int) ((100 * j2) / length)));
                    fileOutputStream.write(bArr, 0, read);
                    j = j2;
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                // The source is deleted only after both streams are closed. An exception earlier
                // in the block jumps to the catch, and the source stays in place.
                new File(substring2 + substring).delete();
                // Lets gallery apps see the restored file without waiting for a rescan.
                Imgviewerz.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(str3 + str))));
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
            } catch (Exception e2) {
                Log.e("tag", e2.getMessage());
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onProgressUpdate(String... strArr) {
            super.onProgressUpdate(strArr);
            // The value is the decimal string sent by publishProgress in doInBackground.
            Imgviewerz.this.progressDialog.setProgress(Integer.parseInt(strArr[0]));
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Imgviewerz.this.progressDialog.dismiss();
            // Always reloads the external-storage folder, matching the pre-29 path in onCreate.
            Imgviewerz.this.thingdirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Imgviewerz.this.getString(R.string.thedirectory) + File.separator + Imgviewerz.this.curentdr + File.separator);
            Imgviewerz imgviewerz = Imgviewerz.this;
            imgviewerz.thingz = imgviewerz.thingdirectory.listFiles();
            // Same refresh rule as after a delete: rebuild the pager at the old index, or close
            // when the folder is empty.
            if (Imgviewerz.this.thingz.length > 0) {
                Imgviewerz.this.mCurrentPosition = Math.min(Imgviewerz.this.mCurrentPosition, Imgviewerz.this.thingz.length - 1);
                Imgviewerz.this.uper.setTitle((Imgviewerz.this.mCurrentPosition + 1) + "/" + Imgviewerz.this.thingz.length);
                Imgviewerz.this.applockvpf.removeAllViews();
                Imgviewerz imgviewerz2 = Imgviewerz.this;
                imgviewerz2.imageViewAdapter = new FpPicShow(imgviewerz2, imgviewerz2.thingz);
                Imgviewerz.this.applockvpf.setAdapter(Imgviewerz.this.imageViewAdapter);
                Imgviewerz.this.applockvpf.setCurrentItem(Imgviewerz.this.mCurrentPosition);
                return;
            }
            Imgviewerz.this.finish();
        }
    }

    /**
     * Used on API 29 and above. Same copy, rename, delete and scan steps as Unvisold, but the
     * destination is the public Documents directory, and afterwards the app-private folder is
     * reloaded.
     */
    private class Unvislatest extends AsyncTask<String, String, String> {
        private Unvislatest() {
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
            Imgviewerz.this.progressDialog = new ProgressDialog(Imgviewerz.this);
            Imgviewerz.this.progressDialog.setIndeterminate(false);
            Imgviewerz.this.progressDialog.setMax(100);
            Imgviewerz.this.progressDialog.setProgressStyle(1);
            Imgviewerz.this.progressDialog.setCancelable(false);
            Imgviewerz.this.progressDialog.setTitle("Unhide image");
            ProgressDialog progressDialog = Imgviewerz.this.progressDialog;
            progressDialog.setMessage("Unhiding image. Please wait...");
            Imgviewerz.this.progressDialog.show();
        }

        @Override // android.os.AsyncTask
        protected String doInBackground(String... strArr) {
            String str;
            String str2;
            String str3 = strArr[0];
            // The public Documents directory constant exists from API 19.
            if (Build.VERSION.SDK_INT >= 19) {
                str = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
            } else {
                str = null;
            }
            String substring = str3.substring(str3.lastIndexOf("/") + 1);
            String substring2 = str3.substring(0, str3.lastIndexOf("/") + 1);
            try {
                File file = new File(str);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(strArr[0]);
                long length = file2.length();
                InputStream fileInputStream = new FileInputStream(substring2 + substring);
                if (substring.contains(".lock")) {
                    str2 = substring.replace(".lock", "");
                } else {
                    str2 = substring;
                }
                OutputStream fileOutputStream = new FileOutputStream(str + str2);
                byte[] bArr = new byte[1024];
                long j = 0;
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1) {
                        break;
                    }
                    long j2 = j + read;
                    publishProgress("" + ((int) ((100 * j2) / length)));
                    fileOutputStream.write(bArr, 0, read);
                    j = j2;
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                new File(substring2 + substring).delete();
                Imgviewerz.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(str + str2))));
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
            } catch (Exception e2) {
                Log.e("tag", e2.getMessage());
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onProgressUpdate(String... strArr) {
            super.onProgressUpdate(strArr);
            Imgviewerz.this.progressDialog.setProgress(Integer.parseInt(strArr[0]));
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            Imgviewerz.this.progressDialog.dismiss();
            Imgviewerz.this.thingdirectory = new File(Imgviewerz.this.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + Imgviewerz.this.otherthr);
            Imgviewerz imgviewerz = Imgviewerz.this;
            imgviewerz.thingz = imgviewerz.thingdirectory.listFiles();
            if (Imgviewerz.this.thingz.length > 0) {
                Imgviewerz.this.mCurrentPosition = Math.min(Imgviewerz.this.mCurrentPosition, Imgviewerz.this.thingz.length - 1);
                Imgviewerz.this.uper.setTitle((Imgviewerz.this.mCurrentPosition + 1) + "/" + Imgviewerz.this.thingz.length);
                Imgviewerz.this.applockvpf.removeAllViews();
                Imgviewerz imgviewerz2 = Imgviewerz.this;
                imgviewerz2.imageViewAdapter = new FpPicShow(imgviewerz2, imgviewerz2.thingz);
                Imgviewerz.this.applockvpf.setAdapter(Imgviewerz.this.imageViewAdapter);
                Imgviewerz.this.applockvpf.setCurrentItem(Imgviewerz.this.mCurrentPosition);
                return;
            }
            Imgviewerz.this.finish();
        }
    }
}
