/*
 * Shows the hidden photos or videos of one vault folder in a grid, and moves files into and out of
 * that folder. The Type extra chooses image or video mode, which sets the folder names, the picker
 * and what a tap does. Hiding copies picked media into the vault on a worker thread (AsyncTask or
 * executor). Unhiding copies a vault file out to public storage and deletes the vault copy. After
 * each change the folder is listed again into things and a new FpPicadp is set on the grid, so
 * grid positions index straight into things.
 */
package com.pririro.applock;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialog;
import com.bestsoft32.tt_fancy_gif_dialog_lib.TTFancyGifDialogListener;
import com.cocosw.bottomsheet.BottomSheet;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pririro.applock.choosers.pariyan.Image;
import com.pririro.applock.choosers.uicore.ImagePicker;
import com.pririro.applock.choosers.uicore.VideoPicker;
import com.pririro.applock.mediasafe.FpCreatPrefz;
import com.pririro.applock.mediasafe.FpPicadp;
import com.pririro.applock.mediasafe.Fpone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.mingxi.mediapicker.MXMediaPicker;
import tech.mingxi.mediapicker.models.PickerConfig;
import tech.mingxi.mediapicker.models.ResultItem;

/**
 * The background tasks are inner classes, so they read and replace this activity's things, imgadp,
 * thingzdir and progressDialog directly. Only one progressDialog reference is kept, and each
 * task's onPreExecute overwrites it with its own dialog.
 */
public class SafeMain extends MainActivity {

    /**
     * These folder name strings come from resources and are set in onCreate by mode. curdir and
     * mymainpath name the vault folder; mydirtwo and mymainpathtwo name the Android 10+ vault
     * folder and the pre-10 unhide target. All four stay null when Type is neither image nor
     * video.
     */
    String curdir;
    String mydirtwo;
    String mymainpath ;
    String mymainpathtwo;
    /**
     * This is the current listing of thingzdir. Every grid position, selection key and
     * mCurrentPosition is an index into this array, so it has to be replaced together with imgadp
     * whenever the folder changes.
     */
    File[] things;

    File thingzdir;
    GridView gridView;
    Toolbar toolbar;
    RelativeLayout nothingfound;
    /**
     * Request code for the legacy image and video pickers used below Android 10; their result
     * comes back as a selectedImages list.
     */
    public static final int REQUEST_CODE_PICKER = 2022;
    /**
     * Request code for a single document pick; onActivityResult turns the returned uri into a
     * HideDocument or HideFile task.
     */
    public static final int REQUEST_CODE_PICKER_FILE = 2021;
    FloatingActionButton floatingActionbtn;
    /**
     * This dialog is shared by every task. onDestroy dismisses and nulls it, and the progress and
     * post-execute callbacks check for null before touching it.
     */
    ProgressDialog progressDialog;
    FpPicadp imgadp;
    /**
     * Set to image or video from the Type extra. It decides which picker opens, what a tap does
     * and which MIME type a share uses.
     */
    String IntentType;
    /**
     * Non-null only while the multi-select action bar is open; onListItemSelect starts it and
     * setNullToActionMode clears it.
     */
    ActionMode actionMode;
    /**
     * Index into things of the last tapped tile. The video option sheet reads it when an entry is
     * chosen, after the tap has finished.
     */
    int mCurrentPosition = 0;
    boolean boolvercon = false;
    private ActivityResultLauncher<String> Permissionlauncher;
    private ActivityResultLauncher<IntentSenderRequest> activityResultLauncher;

    /**
     * Starts empty so the equalsIgnoreCase checks in onCreate can run when no Type extra was
     * passed. It also serves as the toolbar title and as the word inside the progress dialog
     * texts.
     */
    String mActivityTitle = "";
    /**
     * Passed to the legacy pickers as the origin list and replaced by the picker result. HidePicked
     * clears it once hiding is done.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Passed to PickerConfig.setFileType; goToPickerforphoto sets it to 2 and goToPickerforvideo
     * sets it to 1.
     */
    private int fileType = 0;
    private int i = -1;
    /**
     * Request code for MXMediaPicker on Android 10 and up; its result is copied on a worker thread
     * in onActivityResult.
     */
    private static final int REQ_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_vaultlock);

        boolvercon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // Without a Type extra the title stays empty and neither branch runs, so the folder names
        // and IntentType stay null.
        if (getIntent().hasExtra("Type")) {
            mActivityTitle = getIntent().getStringExtra("Type");
        }
        if (mActivityTitle.equalsIgnoreCase("Image")){
            curdir = getString(R.string.photospace);
            mymainpath=getString(R.string.photospace);

            mydirtwo=getString(R.string.imgspacetwo);
            mymainpathtwo=getString(R.string.imgspacetwo);

            IntentType = "image";

        } else if (mActivityTitle.equalsIgnoreCase("Video")){
            curdir = getString(R.string.mediaspace);
            mymainpath = getString(R.string.mediaspace);

            mydirtwo=getString(R.string.mediaspacetwo);
            mymainpathtwo=getString(R.string.mediaspacetwo);

            IntentType = "video";

        }
        // Initialises MXMediaPicker on each creation, before start or startvideo can reach
        // goToPickerforphoto or goToPickerforvideo on Android 10 and up.
        MXMediaPicker.init(getApplicationContext() );


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(mActivityTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bgbehind);

        floatingActionbtn = findViewById(R.id.mainfab);
        floatingActionbtn.setBackgroundColor(Color.GREEN);

        // The first-run flag lives in the private PREFERENCE file. commit writes it synchronously,
        // so the hint appears once per install or data clear.
        SharedPreferences getPrefs = getSharedPreferences("PREFERENCE",
                Context.MODE_PRIVATE);

        if (getPrefs.getBoolean("firstrun", true)) {
            // Highlights the add button. Tapping the highlighted target opens the same picker as
            // the button does, chosen by IntentType.
            TapTargetView.showFor(this,
                    TapTarget.forView(findViewById(R.id.mainfab), "This is add button", "Click this to add files")
                            .outerCircleColor(R.color.Statusbar)
                            .outerCircleAlpha(0.96f)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(20)
                            .titleTextColor(R.color.white)
                            .descriptionTextSize(10)
                            .descriptionTextColor(R.color.realwhite)
                            .textColor(R.color.realwhite)
                            .textTypeface(Typeface.SANS_SERIF)
                            .dimColor(R.color.black)
                            .drawShadow(true)
                            .cancelable(true)
                            .tintTarget(false)
                            .transparentTarget(true)
                            .targetRadius(60),
                    new TapTargetView.Listener() {
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            if (IntentType.equalsIgnoreCase("image")) {
                                start();
                            } else if (IntentType.equalsIgnoreCase("video")) {
                                startvideo();
                            }


                        }
                    });

            getPrefs.edit().putBoolean("firstrun", false).commit();
        }

        try {


        // Any exception in this grid and folder setup shows the toast and skips the rest of the
        // block; onResume lists the folder again afterwards anyway.
        gridView = findViewById(R.id.gvsafe);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.gridanimz);
        gridView.startAnimation(animation);

        nothingfound = findViewById(R.id.nothingfoung);
        // The vault path depends on the Android version. On Android 10 and up it is app-private
        // storage, filesDir/PhotoVideoVault/mydirtwo; below that it is thedirectory/mymainpath on
        // shared external storage. The same choice is repeated wherever the folder is listed
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thingzdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + mydirtwo);



        }else {
            thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator);
        }

        // mkdirs creates the missing parent folders too, so a fresh install gets the whole vault
        // path.
        if (!thingzdir.exists()) {
            thingzdir.mkdirs();
            Toast.makeText(getApplicationContext(),"not exist",Toast.LENGTH_SHORT).show();
        }
        // listFiles promises no order, and whatever order it returns becomes the order of the grid
        // and of every index into things.
        things = thingzdir.listFiles();
        imgadp = new FpPicadp(this, things, IntentType);
        gridView.setAdapter(imgadp);

        // The empty-state view appears when the folder has no files and is hidden otherwise; the
        // same check follows every relisting.
        if (things.length <= 0 ) {
            nothingfound.setVisibility(View.VISIBLE);

        } else {
            nothingfound.setVisibility(View.GONE);
        }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"This feature might not compatible with your device",Toast.LENGTH_SHORT).show();
        }



        // Returning true consumes the long press, so the item click listener does not also fire
        // for it.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }

        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // actionMode stays non-null for as long as the action mode is open, so a tap
                    // during selection toggles the item instead of opening it.
                    if (actionMode == null) {
                        mCurrentPosition = position;


                        // Images open in Imgviewerz, which receives only the tapped position under
                        // CurrentPosition. Videos instead get a bottom sheet built from
                        // R.menu.action_menu.
                        if (IntentType.equalsIgnoreCase("image")) {
                            Intent intent = new Intent(SafeMain.this, Imgviewerz.class);
                            intent.putExtra("CurrentPosition", mCurrentPosition);
                            startActivity(intent);
                        } else {

                            new BottomSheet.Builder(SafeMain.this).title("Option").sheet(R.menu.action_menu).listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the id of the chosen sheet entry, and each case
                                    // acts on things[mCurrentPosition].
                                    switch (which) {
                                        case R.id.menu_open:

                                            // getUriForFile needs a FileProvider declared under
                                            // the package name plus .provider, with paths that
                                            // cover the vault folder. The read-grant flag lets the
                                            // receiving app open the content uri.
                                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", things[mCurrentPosition]);
                                            Intent openintent = new Intent();
                                            openintent.setAction(Intent.ACTION_VIEW);
                                            openintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                                openintent.setDataAndType(uri, "video/*");
                                            } else {
                                                openintent.setDataAndType(uri, "video/*");
                                            }

                                            try {
                                                startActivity(openintent);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(SafeMain.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                            }

                                            break;
                                        case R.id.menu_share:

                                            // The share MIME type is asked from the provider for
                                            // this uri; FileProvider derives it from the file
                                            // name's extension.
                                            Uri uridf = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", things[mCurrentPosition]);

                                            Intent sharingInt = new Intent();
                                            sharingInt.setAction(Intent.ACTION_SEND);
                                            sharingInt.setType(SafeMain.this.getContentResolver().getType(uridf));
                                            sharingInt.putExtra(Intent.EXTRA_STREAM, uridf);


                                            try {
                                                startActivity(sharingInt);
                                            } catch (ActivityNotFoundException e) {
                                                Toast.makeText(SafeMain.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                                            }

                                            break;
                                        case R.id.menu_delete:
                                            new TTFancyGifDialog.Builder(SafeMain.this)
                                                    .setTitle("Are you sure you want to delete?")
                                                    .setMessage("You won't be able to recover deleted files")
                                                    .setPositiveBtnText("Ok")
                                                    .setPositiveBtnBackground("#22b573")
                                                    .setNegativeBtnText("Cancel")
                                                    .setNegativeBtnBackground("#D3D3D3")
                                                    .setGifResource(R.drawable.alerdel)
                                                    .isCancellable(true)
                                                    .OnPositiveClicked(new TTFancyGifDialogListener() {
                                                        @Override
                                                        public void OnClick() {

                                                            // After the delete the whole folder is listed again
                                                            // instead of one entry being removed, which keeps
                                                            // things and the new adapter in step.
                                                            things[mCurrentPosition].delete();


                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                                thingzdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + mydirtwo);


                                                            } else {

                                                                thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                                        + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator);
                                                            }

                                                            things = thingzdir.listFiles();
                                                            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
                                                            gridView.setAdapter(imgadp);

                                                            if (things.length <= 0) {
                                                                nothingfound.setVisibility(View.VISIBLE);

                                                            } else {
                                                                nothingfound.setVisibility(View.GONE);
                                                            }
                                                            // This second dialog only confirms the delete; its
                                                            // button does nothing.
                                                            new TTFancyGifDialog.Builder(SafeMain.this)
                                                                    .setTitle("Deleted successfully")
                                                                    .setMessage("Your selected files have been deleted successfully")
                                                                    .setPositiveBtnText("Ok")
                                                                    .setPositiveBtnBackground("#22b573")
                                                                    .setGifResource(R.drawable.doneanim)
                                                                    .isCancellable(true)
                                                                    .OnPositiveClicked(new TTFancyGifDialogListener() {
                                                                        @Override
                                                                        public void OnClick() {

                                                                        }
                                                                    })

                                                                    .build();


                                                        }
                                                    })
                                                    .OnNegativeClicked(new TTFancyGifDialogListener() {
                                                        @Override
                                                        public void OnClick() {

                                                        }
                                                    })
                                                    .build();


                                            break;
                                        case R.id.menu_unhide:

                                            new TTFancyGifDialog.Builder(SafeMain.this)
                                                    .setTitle("Are you sure you want to Unhide?")
                                                    .setMessage("Selected files will no longer remain hidden")
                                                    .setPositiveBtnText("Ok")
                                                    .setPositiveBtnBackground("#22b573")
                                                    .setNegativeBtnText("Cancel")
                                                    .setNegativeBtnBackground("#D3D3D3")
                                                    .setGifResource(R.drawable.alerdel)
                                                    .isCancellable(true)
                                                    .OnPositiveClicked(new TTFancyGifDialogListener() {
                                                        @Override
                                                        public void OnClick() {


                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                                                // Android 10 and up restore into the public
                                                                // Documents folder through UnhideOneToDocuments. Older
                                                                // versions use UnhideOne.
                                                                new UnhideOneToDocuments().execute(things[mCurrentPosition].getAbsolutePath());
                                                            }else {
                                                                new UnhideOne().execute(things[mCurrentPosition].getAbsolutePath());
                                                            }

                                                        }
                                                    })
                                                    .OnNegativeClicked(new TTFancyGifDialogListener() {
                                                        @Override
                                                        public void OnClick() {

                                                        }
                                                    })
                                                    .build();

                                            break;
                                    }
                                }
                            }).show();

                        }
                    } else {
                        onListItemSelect(position);
                    }


            }
        });

        floatingActionbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Any exception from launching the picker is caught and dropped, so a failed
                    // launch leaves the screen as it was.
                    if (IntentType.equalsIgnoreCase("image")) {
                        start();
                    } else if (IntentType.equalsIgnoreCase("video")) {
                        startvideo();
                    }

                } catch (Exception e) {

                }
            }
        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles one tile and keeps the action mode in step with the selection count: the first
     * selection opens the mode and dropping back to zero closes it. Example: long-pressing tiles 2
     * and 5 shows "2 selected". Tapping both again brings the count to 0, actionMode.finish runs,
     * and onDestroyActionMode clears the selection and the reference.
     */
    private void onListItemSelect(int position) {
        imgadp.toggleSelection(position);

        boolean hasCheckedItems = imgadp.getSelectedCount() > 0;

        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(modeCallBack);
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(imgadp.getSelectedCount()) + " selected");
        }

    }
    /**
     * Clearing the reference lets the next long press start a new action mode instead of reusing a
     * finished one.
     */
    public void setNullToActionMode() {
        if (actionMode != null)
            actionMode = null;
    }






    /**
     * Callback for the multi-select action bar. Its items act on the keys of
     * imgadp.getSelectedIds, read as indexes into things.
     */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu_image, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_share:

                    // keyAt walks the keys in ascending order, so counting down visits positions
                    // from last to first. With positions 1 and 4 selected, urilist holds uri(4)
                    // and then uri(1).
                    SparseBooleanArray mSelectedItems  = imgadp.getSelectedIds();



                    ArrayList<Uri> urilist = new ArrayList();
                    for (int i = mSelectedItems.size() - 1; i >= 0; i--) {
                        Uri uridf = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", things[mSelectedItems.keyAt(i)]);
                        urilist.add(uridf);

                    }

                    Intent sharingInt = new Intent();
                    sharingInt.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sharingInt.putExtra(Intent.EXTRA_SUBJECT, "Shared from " + SafeMain.this.getString(R.string.app_name) + " android app.");

                    if (IntentType.equalsIgnoreCase("image")) {
                        sharingInt.setType("image/*");
                    } else if (IntentType.equalsIgnoreCase("video")) {
                        sharingInt.setType("video/*");

                    } else if (IntentType.equalsIgnoreCase("audio")) {
                        sharingInt.setType("audio/*");

                    } else {
                        sharingInt.setType("*/*");
                    }

                    sharingInt.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urilist);

                    // mode.finish closes the action bar and, through onDestroyActionMode, clears
                    // the adapter's selection.
                    SafeMain.this.startActivity(sharingInt);
                    mode.finish();
                    setNullToActionMode();
                    return true;

                case R.id.menu_delete:
                    new TTFancyGifDialog.Builder(SafeMain.this)
                            .setTitle("Are you sure you want to delete?")
                            .setMessage("You won't be able to recover deleted files")
                            .setPositiveBtnText("Ok")
                            .setPositiveBtnBackground("#22b573")
                            .setNegativeBtnText("Cancel")
                            .setNegativeBtnBackground("#D3D3D3")
                            .setGifResource(R.drawable.alerdel)
                            .isCancellable(true)
                            .OnPositiveClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {




                                            // The selection is read inside the confirm callback,
                                            // so it reflects the tiles marked when Ok is pressed.
                                            // things is not touched during the loop, so every key
                                            // still indexes the listing the selection was made on.
                                            SparseBooleanArray mSelectedItems  = imgadp.getSelectedIds();
                                            for (int i = mSelectedItems.size() - 1; i >= 0; i--) {

                                                things[mSelectedItems.keyAt(i)].delete();
                                            }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        thingzdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + mydirtwo);



                                    }else {
                                        thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator);

                                    }

                                            // The new adapter is set before mode.finish, so
                                            // onDestroyActionMode calls removeSelection on this
                                            // freshly built adapter.
                                            things = thingzdir.listFiles();
                                            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
                                            gridView.setAdapter(imgadp);

                                            if (things.length <= 0) {
                                                nothingfound.setVisibility(View.VISIBLE);
                                            } else {
                                                nothingfound.setVisibility(View.GONE);
                                            }
                                            mode.finish();
                                            setNullToActionMode();
                                            new TTFancyGifDialog.Builder(SafeMain.this)
                                                    .setTitle("Deleted successfully")
                                                    .setMessage("Your selected files have been deleted successfully")
                                                    .setPositiveBtnText("Ok")
                                                    .setPositiveBtnBackground("#22b573")
                                                    .setGifResource(R.drawable.doneanim)
                                                    .isCancellable(true)
                                                    .OnPositiveClicked(new TTFancyGifDialogListener() {
                                                        @Override
                                                        public void OnClick() {

                                                        }
                                                    })

                                                    .build();
                                }
                            })
                            .OnNegativeClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();






                    return true;
                case R.id.menu_unhide:
                    new TTFancyGifDialog.Builder(SafeMain.this)
                            .setTitle("Are you sure you want to Unhide?")
                            .setMessage("Selected files will no longer remain hidden")
                            .setPositiveBtnText("Ok")
                            .setPositiveBtnBackground("#22b573")
                            .setNegativeBtnText("Cancel")
                            .setNegativeBtnBackground("#D3D3D3")
                            .setGifResource(R.drawable.alerdel)
                            .isCancellable(true)
                            .OnPositiveClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {

                                    // The selection array is read and handed to the task before
                                    // mode.finish triggers removeSelection.
                                    SparseBooleanArray mSelectedItems  = imgadp.getSelectedIds();


                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // Android 10 and up use UnhideSelectedToDocuments, which copies into
                                        // the public Documents folder. Older versions use
                                        // UnhideSelected.
                                        new UnhideSelectedToDocuments(mSelectedItems).execute();
                                        mode.finish();
                                        setNullToActionMode();
                                    }else {
                                        new UnhideSelected(mSelectedItems).execute();
                                        mode.finish();
                                        setNullToActionMode();
                                    }


                                }
                            })
                            .OnNegativeClicked(new TTFancyGifDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();

                    return true;

                default:

                    // Unknown items clear the mode reference and return false, leaving the click
                    // unhandled.
                    setNullToActionMode();
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every exit from the mode, including the back button and the finish() calls
            // above, so the adapter's selection and actionMode are both reset in one place.
            imgadp.removeSelection();
            setNullToActionMode();
        }
    };
    /**
     * Unhides the selected files below Android 10. Each file is copied out of the vault into
     * thetwospace/mymainpathtwo on external storage without its .lock part. The vault copy is then
     * deleted and the media scanner is told about the new file.
     */
    private class UnhideSelected extends AsyncTask<String, String, String> {
        SparseBooleanArray mSelectedItems;
        // The listing the selection was made in; onResume may list things again meanwhile.
        File[] selectedThings = things;
        public UnhideSelected(SparseBooleanArray mSelectedItems) {
            this.mSelectedItems = mSelectedItems;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task builds a new ProgressDialog into the shared field. It is not cancelable,
            // so the user waits for doInBackground, and its 0 to 100 bar tracks only the file
            // being copied.
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Unhide " + mActivityTitle);
            progressDialog.setMessage("Unhiding " + mActivityTitle + ". Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String destinationPath = null;

            for (int i = mSelectedItems.size() - 1; i >= 0; i--) {
                // Splitting at the last slash gives the folder with its trailing slash and the
                // bare name. For /v/x/a.jpg.lock that is /v/x/ and a.jpg.lock, and joining them
                // gives mainPath back.
                String mainPath = selectedThings[mSelectedItems.keyAt(i)].getAbsolutePath();

                // destinationPath is the same for every item. It is rebuilt on each pass and
                // created with mkdirs when missing.
                destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + getString(R.string.thetwospace) + File.separator  + mymainpathtwo + File.separator;
                String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
                String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
                try {
                    File directory = new File(destinationPath);
                    if (!directory.exists())
                        directory.mkdirs();


                    File fi = new File(selectedThings[mSelectedItems.keyAt(i)].getAbsolutePath());
                    long fileSize = fi.length();
                    InputStream in = new FileInputStream(completepath + fileName);
                    // replace removes every .lock in the name, not only a trailing one: a.jpg.lock
                    // becomes a.jpg, and a.lock.jpg.lock also becomes a.jpg.
                    OutputStream out = new FileOutputStream(destinationPath + fileName.replace(".lock", ""));
                    byte[] buffer = new byte[1024];
                    int lenght;
                    long total = 0;
                    while ((lenght = in.read(buffer)) != -1) {
                        total += lenght;
                        // Progress is the share of the current file copied so far. For a 4096-byte
                        // file, with each read filling the 1024-byte buffer, it reads 25, 50, 75
                        // and 100, then starts again at the next file. total is a long, so total *
                        // 100 does not overflow an int for large files.
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        out.write(buffer, 0, lenght);
                    }
                    out.flush();
                    out.close();
                    in.close();

                    // The vault copy is deleted only after both streams close. An exception during
                    // the copy jumps past this delete, so the vault file stays.
                    File file = new File(completepath + fileName);
                    file.delete();
                    // The scan broadcast points at the new public file so media apps can index it.
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(destinationPath
                                    + fileName.replace(".lock", "")))));
                } catch (FileNotFoundException e) {

                    // Errors are logged and the loop goes on to the next selected file.
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {

                    Log.e("tag", e.getMessage());
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // isFinishing and the null check stop updates once the activity is closing or
            // onDestroy has dropped the dialog.
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }


            // After the copies, the external vault folder is listed into the grid again.
            thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator);
            things = thingzdir.listFiles();
            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);

            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);
            } else {
                nothingfound.setVisibility(View.GONE);
            }
        }
    }




    /**
     * Runs after onCreate and again each time the activity comes back to the front, for example
     * from Imgviewerz or a picker, so changes made there show up in the grid.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thingzdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + mydirtwo);


        }else {

            thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator);
        }
        try {
        // listFiles returns null for a missing or unreadable folder. things.length then throws,
        // the catch runs and the activity finishes.
        things = thingzdir.listFiles();

        imgadp = new FpPicadp(this, things,IntentType);
        gridView.setAdapter(imgadp);

        if (things.length <= 0){
            nothingfound.setVisibility(View.VISIBLE);

        } else {
            nothingfound.setVisibility(View.GONE);
        }
        }catch (Exception e){
            System.out.println("finished");
            finish();
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            // From KitKat on, the document uri is read directly through HideDocument after taking
            // a persistable grant. Below KitKat, the uri is turned into a file path and hidden
            // with HideFile.
            case REQUEST_CODE_PICKER_FILE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri imageUri = data.getData();
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                            grantUriPermission(getPackageName(), imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // takePersistableUriPermission keeps the read and write grant across
                            // restarts. The provider must have offered a persistable grant, or the
                            // call throws a SecurityException.
                            getContentResolver().takePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            new HideDocument().execute(imageUri);
                        }else {

                            String selexpath = getRealPathFromURI(imageUri);

                            new HideFile().execute(selexpath);

                        }


                    }

                }
                break;
            case REQUEST_CODE_PICKER:
                if (resultCode == RESULT_OK && data != null) {

                    // The legacy picker returns its picks under selectedImages. The list replaces
                    // images, so the next picker opens with them as origin until HidePicked clears
                    // it.
                    images = data.getParcelableArrayListExtra("selectedImages");
                    new HidePicked(images).execute();

                }

                break;

            case REQ_CODE:
            ContentResolver resolvers = getApplicationContext().getContentResolver();
            // The copy and the media store delete run off the main thread. A new single-thread
            // executor is created for each result and shut down once its task ends; the grid is
            // refreshed on the main thread after.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());


            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // This runs on the executor thread; only the final grid update is posted to
                    // the main thread.
                    MXMediaPicker mMXMediaPicker =MXMediaPicker.getInstance();
                    String humanString = "";
                    List<ResultItem> items = mMXMediaPicker.getSelectedItems(resultCode, data);

                    if(items !=null) {
                        for (ResultItem item : items) {
                            String resultUri = item.getUri();
                            item.getPath();

                            humanString = item.getUri() + "\n" + "(" + item.getPath();

                            String filename = humanString.substring(humanString.lastIndexOf("/") + 1);

                            // The copy goes straight into filesDir/PhotoVideoVault/mydirtwo under
                            // its plain name, with no .lock suffix. That folder must already
                            // exist, which onCreate's mkdirs takes care of.
                            File file = new File(getApplicationContext().getFilesDir().getAbsolutePath()
                                            + File.separator +"PhotoVideoVault" + File.separator + mydirtwo +
                                             File.separator
                                    ,filename);

                            // try-with-resources closes both streams, including when the copy
                            // fails.
                            try (InputStream in = getApplicationContext().getContentResolver().openInputStream(Uri.parse(resultUri));
                                 OutputStream out = new FileOutputStream(file)) {

                                byte[] buffer = new byte[1024];
                                int lenght;
                                while ((lenght = in.read(buffer)) != -1)
                                {

                                    out.write(buffer, 0, lenght);
                                }

                            } catch (Exception e) {
                                System.out.println("faailedd" + resultUri);
                            Log.e("Exception", e.getMessage());
                                // A failed copy keeps the source: the partial copy goes and the
                                // item is skipped.
                                file.delete();
                                continue;
                            }
                            PendingIntent pendingIntent = null;
                            try {

                                // Deleting the source through the content resolver removes the
                                // public copy once the vault copy is written. The delete succeeds
                                // directly only for items this app may delete; otherwise a
                                // SecurityException leads to a consent prompt.
                                resolvers.delete(Uri.parse(resultUri), null, null);
                            } catch (SecurityException e) {

                                // On Android 11 and up, createDeleteRequest builds a system prompt
                                // for the item. On Android 10, a RecoverableSecurityException
                                // carries its own prompt. Below 10 no prompt is built and the
                                // source stays.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    List<Uri> collection = new ArrayList<>();
                                    collection.add(Uri.parse(resultUri));
                                    pendingIntent = MediaStore.createDeleteRequest(resolvers, collection);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (e instanceof RecoverableSecurityException) {
                                        RecoverableSecurityException rse = (RecoverableSecurityException) e;
                                        pendingIntent = rse.getUserAction().getActionIntent();
                                    }
                                }
                                if (pendingIntent != null) {

                                    IntentSender intentSender = pendingIntent.getIntentSender();
                                    IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender).build();
                                    // The prompt is launched through launcher. Its result is not
                                    // used, so the grid is refreshed whether or not the user
                                    // allows the delete.
                                    launcher.launch(request);
                                }


                            }

                        }
                    }
                    // Once the copies are done, the vault folder is listed into the grid again.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // thingzdir still holds the folder set when the activity started or
                            // last relisted. Views may only be changed on the main thread, hence
                            // the post.
                            things = thingzdir.listFiles();
                            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
                            gridView.setAdapter(imgadp);
                            nothingfound.setVisibility(things.length <= 0 ? View.VISIBLE : View.GONE);
                        }

                    });
                }
            });
            // shutdown lets the one queued task finish and then ends the thread; nothing here
            // waits for it.
            executorService.shutdown();



                break;
        }


    }
    /**
     * Registered as a field so it exists before the activity starts, as registerForActivityResult
     * requires. The callback reads the result code and discards it.
     */
    private final ActivityResultLauncher<IntentSenderRequest> launcher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> result.getResultCode());


    /**
     * Unhides one file on Android 10 and up. It copies the file from the private vault into the
     * public Documents folder without its .lock part, then deletes the vault copy.
     */
    private class UnhideOneToDocuments extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Unhide " + mActivityTitle);
            progressDialog.setMessage("Unhiding " + mActivityTitle + ". Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String destinationPath = null;
            String mainPath = arg0[0];
            // This check passes every time the task runs, because its only caller starts it on
            // Android 10 and up.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
                destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
            }
            String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
            String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
            try {
                File directory = new File(destinationPath);
                if (!directory.exists())
                    directory.mkdirs();

                File fi = new File(arg0[0]);
                long fileSize = fi.length();
                InputStream in = new FileInputStream(completepath + fileName);
                // .lock is removed from the name on the way out, as in UnhideSelected.
                OutputStream out = new FileOutputStream(destinationPath + fileName.replace(".lock", ""));
                byte[] buffer = new byte[1024];
                int lenght;
                long total = 0;
                while ((lenght = in.read(buffer)) != -1) {
                    total += lenght;
                    publishProgress("" + (int) ((total * 100) / fileSize));
                    out.write(buffer, 0, lenght);
                }
                out.flush();
                out.close();
                in.close();

                File file = new File(completepath + fileName);
                file.delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destinationPath + fileName.replace(".lock", "")))));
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
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }

            // The private vault folder is listed into the grid again after the copy.
            thingzdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + mydirtwo);
            things = thingzdir.listFiles();
            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);

            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);
            } else {
                nothingfound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Multi-file form of UnhideOneToDocuments for Android 10 and up. Positions in mSelectedItems index into
     * things as it was listed when the selection was made.
     */
    private class UnhideSelectedToDocuments extends AsyncTask<String, String, String> {
        SparseBooleanArray mSelectedItems;
        // The listing the selection was made in; onResume may list things again meanwhile.
        File[] selectedThings = things;
        public UnhideSelectedToDocuments(SparseBooleanArray mSelectedItems) {
            this.mSelectedItems = mSelectedItems;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Unhide " + mActivityTitle);
            progressDialog.setMessage("Unhiding " + mActivityTitle + ". Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... arg0) {
            String destinationPath = null;
            // Same per-file steps as UnhideOneToDocuments, looping from the highest selected
            // position down. A failure on one file is logged and the rest continue.
            for (int i = mSelectedItems.size() - 1; i >= 0; i--) {
                String mainPath = selectedThings[mSelectedItems.keyAt(i)].getAbsolutePath();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/";
                }
                String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
                String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
                try {
                    File directory = new File(destinationPath);
                    if (!directory.exists())
                        directory.mkdirs();


                    File fi = new File(selectedThings[mSelectedItems.keyAt(i)].getAbsolutePath());
                    long fileSize = fi.length();
                    InputStream in = new FileInputStream(completepath + fileName);
                    OutputStream out = new FileOutputStream(destinationPath + fileName.replace(".lock", ""));
                    byte[] buffer = new byte[1024];
                    int lenght;
                    long total = 0;
                    while ((lenght = in.read(buffer)) != -1) {
                        total += lenght;
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        out.write(buffer, 0, lenght);
                    }
                    out.flush();
                    out.close();
                    in.close();

                    File file = new File(completepath + fileName);
                    file.delete();
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(new File(destinationPath
                                    + fileName.replace(".lock", "")))));
                } catch (FileNotFoundException e) {

                    Log.e("tag", e.getMessage());
                } catch (Exception e) {

                    Log.e("tag", e.getMessage());
                }


            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Updates only the shared dialog, and only while the activity is not finishing and the
            // dialog still exists.
            super.onProgressUpdate(progress);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }


            thingzdir = new File(getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "PhotoVideoVault" + File.separator + mydirtwo);
            things = thingzdir.listFiles();
            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);
            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);
            } else {
                nothingfound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides a document picked through a content uri. The bytes are streamed from the provider into
     * thedirectory/mymainpath on external storage under the source's file name.
     * FpCreatPrefz.thingdel is then called with the source uri.
     */
    private class HideDocument extends AsyncTask<Uri, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Hide File");
            progressDialog.setMessage("Hiding Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Uri... arg0) {
            // The stream is opened before the query. If opening fails, the stack trace is printed
            // and in stays null.
            Uri sourceuri = arg0[0];
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(sourceuri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The name is the last segment of Fpone.getPath for the uri. The size comes from
                // the provider's OpenableColumns.SIZE column, read as a string; fileSize stays 0
                // when that column is null.
                Cursor returnCursor = getContentResolver().query(sourceuri, null, null, null, null, null);
                String fileName = null;
                long fileSize = 0;
                try {
                    if (returnCursor != null && returnCursor.moveToFirst()) {
                        fileName = Fpone.getPath(getApplicationContext(), sourceuri);
                        if (fileName != null) {
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                        }

                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        if (!returnCursor.isNull(sizeIndex)) {
                            String size = returnCursor.getString(sizeIndex);
                            if (size != null) {
                                fileSize = Long.parseLong(size);
                            }
                        }
                    }

                } finally {
                    // The cursor is closed in finally whether or not its row could be read.
                    if (returnCursor != null) {
                        returnCursor.close();

                    }
                }

                // With no name from Fpone.getPath, nothing is copied and the background step just
                // returns.
                if (fileName != null) {

                    File directory = new File(destinationPath);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    try {
                        long total = 0;
                        int lenght;
                        // The file is written without a .lock suffix, unlike HideFile and
                        // HidePicked.
                        OutputStream out = new FileOutputStream(destinationPath + fileName);

                        byte[] buffer = new byte[1024];

                        while ((lenght = in.read(buffer)) != -1) {
                            total += lenght;
                            publishProgress("" + (int) ((total * 100) / fileSize));
                            out.write(buffer, 0, lenght);
                        }
                        out.flush();
                        out.close();

                        in.close();
                        // thingdel runs only after both streams close, so it is skipped when the
                        // copy throws.
                        FpCreatPrefz.thingdel(getApplicationContext(), sourceuri);

                    } catch (FileNotFoundException e) {
                        Log.e("tag", "" + e.getMessage());
                    } catch (Exception e) {
                        Log.e("tag", "" + e.getMessage());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }
            thingzdir = new File(getFilesDir().getAbsolutePath() + File.separator +getString(R.string.thedirectory) + File.separator + curdir);
            things = thingzdir.listFiles();
            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);

            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);
            } else {
                nothingfound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a filesystem path for a content uri: the DATA column of the first row when the
     * provider returns one, and uri.getPath otherwise. API 16 and up use the query overload that
     * also takes a cancellation signal, passed as null here.
     */
    public String getRealPathFromURI(Uri uri) {
        String selectedImagePath = null;
        Cursor cursor;
        if (Build.VERSION.SDK_INT >= 16) {
            cursor = getContentResolver().query(uri, null, null, null, null, null);
        }
        else {
            cursor = getContentResolver().query(uri, null, null, null, null);
        }
        if (cursor == null) {
            // no provider row, fall back to the uri path
            selectedImagePath = uri.getPath();
        } else {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                int idx = cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA);

                selectedImagePath = cursor.getString(idx);

            }
            else {
                selectedImagePath = uri.getPath();
            }
            cursor.close();

        }
        return selectedImagePath;
    }
    /**
     * Reads the video DATA column from the first row of the query result, and returns null when
     * there is no row.
     */
    private String getPathFromUri(Uri uri) {

        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        String result = null;
        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            result = cursor.getString(columnIndex);

        }
        cursor.close();
        return result;



    }

    /**
     * Unhides one file on versions below Android 10, with the same steps as UnhideSelected applied to
     * a single path.
     */
    private class UnhideOne extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Unhide " + mActivityTitle);
            progressDialog.setMessage("Unhiding " + mActivityTitle + ". Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String destinationPath = null;
            String mainPath = arg0[0];


            // The destination is thetwospace/mymainpathtwo on external storage, the same folder
            // UnhideSelected writes to.
            destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.thetwospace) + File.separator  + mymainpathtwo + File.separator;
            String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
            String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
            try {
                File directory = new File(destinationPath);
                if (!directory.exists())
                    directory.mkdirs();

                File fi = new File(arg0[0]);
                // fileSize is read from the source before any reads, so the percentage has a fixed
                // base.
                long fileSize = fi.length();
                InputStream in = new FileInputStream(completepath + fileName);
                OutputStream out = new FileOutputStream(destinationPath + fileName.replace(".lock", ""));
                byte[] buffer = new byte[1024];
                int lenght;
                long total = 0;
                while ((lenght = in.read(buffer)) != -1) {
                    total += lenght;
                    publishProgress("" + (int) ((total * 100) / fileSize));
                    out.write(buffer, 0, lenght);
                }
                out.flush();
                out.close();
                in.close();

                // The vault file is removed only after the copy completes; a failure jumps to the
                // catch and leaves it in place.
                File file = new File(completepath + fileName);
                file.delete();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destinationPath + fileName.replace(".lock", "")))));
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
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));
                }
            }
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }

            // Lists the external vault folder into the grid again.
            thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator +getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator );
            things = thingzdir.listFiles();
            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);

            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);

            } else {
                nothingfound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides one file by path. It is copied into thedirectory/curdir under filesDir with .lock
     * added. FpCreatPrefz.thingdel then receives the source's file uri, and the media scanner is
     * pointed at the source path.
     */
    private class HideFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Hide " + mActivityTitle);
            progressDialog.setMessage("Hiding " + mActivityTitle + ". Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String mainPath = arg0[0];

            String destinationPath = getApplicationContext().getFilesDir().getAbsolutePath() +File.separator + getString(R.string.thedirectory) + File.separator  + curdir + File.separator ;

            String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);
            String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
            try {
                File directory = new File(destinationPath);
                if (!directory.exists())
                    directory.mkdirs();

                File fi = new File(arg0[0]);
                long fileSize = fi.length();
                InputStream in = new FileInputStream(completepath + fileName);
                // Adding .lock turns a.jpg into a.jpg.lock; the unhide tasks strip it again.
                OutputStream out = new FileOutputStream(destinationPath + fileName + ".lock");
                byte[] buffer = new byte[1024];
                int lenght;
                long total = 0;
                while ((lenght = in.read(buffer)) != -1) {
                    total += lenght;
                    publishProgress("" + (int) ((total * 100) / fileSize));
                    out.write(buffer, 0, lenght);
                }
                out.flush();
                out.close();
                in.close();
                // This task does not delete the source itself; thingdel receives the source's file
                // uri right after the copy.
                FpCreatPrefz.thingdel(getApplicationContext(), Uri.fromFile(new File(completepath + fileName)));

                // Scanning the source path lets the media store update its entry for that path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(completepath + fileName))));
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
            return null;
        }

        // replaces everything after the last '.' of the name with newExtension
        public File changeExtension(File source, String newExtension) {
            // The name must contain a dot, because lastIndexOf returns -1 otherwise and
            // substring(0, -1) throws. Example: a.jpg with .png gives parent/a.png.
            int lastIndexOf = source.getName().lastIndexOf('.');
            String baseName = source.getName().substring(0, lastIndexOf);
            return new File(source.getParent() + "/" + baseName + newExtension);
        }

        @Override
        protected void onProgressUpdate(String... Progress) {
            super.onProgressUpdate(Progress);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(Progress[0]));
                }
            }


        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }
            thingzdir = new File(getFilesDir().getAbsolutePath() + File.separator + getString(R.string.thedirectory) + File.separator  + curdir);
            things = thingzdir.listFiles();


            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);

            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);

            } else {
                nothingfound.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the files picked in the legacy picker below Android 10. Each one is copied into
     * thedirectory/mymainpath on external storage with .lock added. It is then handed to
     * FpCreatPrefz.thingdel and rescanned at its source path.
     */
    private class HidePicked extends AsyncTask<String, String, String> {
        private ArrayList<Image> _images = new ArrayList<>();
        public HidePicked(ArrayList<Image> images) {
            this._images = images;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SafeMain.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setTitle("Hide " + mActivityTitle);
            progressDialog.setMessage("Hiding " + mActivityTitle + ". Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            int size = _images.size();
            // i is advanced at the bottom of the body, after the try and its catches, so a failed
            // file still moves on to the next one.
            for (int i = 0;i<size;) {
                String mainPath = _images.get(i).getPath();


                String fileName = mainPath.substring(mainPath.lastIndexOf("/") + 1);


                String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator;

                String completepath = mainPath.substring(0, mainPath.lastIndexOf("/") + 1);
                try {
                    File directory = new File(destinationPath);
                    if (!directory.exists())
                        directory.mkdirs();

                    File fi = new File(_images.get(i).getPath());
                    long fileSize = fi.length();
                    InputStream in = new FileInputStream(completepath + fileName);
                    // Example: /DCIM/Camera/a.jpg lands as thedirectory/mymainpath/a.jpg.lock on
                    // external storage.
                    OutputStream out = new FileOutputStream(destinationPath + fileName + ".lock");
                    byte[] buffer = new byte[1024];
                    int lenght;
                    long total = 0;
                    while ((lenght = in.read(buffer)) != -1) {
                        total += lenght;
                        publishProgress("" + (int) ((total * 100) / fileSize));
                        out.write(buffer, 0, lenght);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    FpCreatPrefz.thingdel(getApplicationContext(), Uri.fromFile(new File(completepath + fileName)));

                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(completepath + fileName))));
                } catch (FileNotFoundException e) {


                    Log.e("tag", e.getMessage());
                } catch (Exception e) {


                    Log.e("tag", e.getMessage());
                }

                i++;

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.setProgress(Integer.parseInt(progress[0]));


                }

            }

        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            if (!SafeMain.this.isFinishing()) {
                if ((progressDialog != null)) {
                    progressDialog.dismiss();
                }
            }
            // When started from onActivityResult, _images and images are the same list, so both
            // clears empty it and the next legacy picker starts with nothing preselected.
            _images.clear();
            images.clear();

            thingzdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.thedirectory) + File.separator  + mymainpath + File.separator);
            things = thingzdir.listFiles();

            imgadp = new FpPicadp(SafeMain.this, things,IntentType);
            gridView.setAdapter(imgadp);

            if (things.length <= 0) {
                nothingfound.setVisibility(View.VISIBLE);

            } else {
                nothingfound.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy. Nulling it makes running tasks skip their dialog
        // updates.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;

        super.onDestroy();
    }

    /**
     * Android 10 and up use MXMediaPicker with single selection. Older versions use the
     * folder-based ImagePicker with up to 25 picks, images preselected and the result on
     * REQUEST_CODE_PICKER.
     */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            goToPickerforphoto();
        }else {
            ImagePicker.create(SafeMain.this)
                    .folderMode(true)
                    .folderTitle("Folder")
                    .imageTitle("Tap to select")
                    .multi()
                    .limit(25)
                    .showCamera(false)
                    .imageDirectory("Camera")
                    .origin(images)
                    .start(REQUEST_CODE_PICKER); // start image picker activity with request code
        }

    }
    /**
     * The same split for videos: MXMediaPicker on Android 10 and up, VideoPicker with up to 10
     * picks below that.
     */
    public void startvideo() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            goToPickerforvideo();
        }else {
            VideoPicker.create(SafeMain.this)
                    .folderMode(true)
                    .folderTitle("Folder")
                    .imageTitle("Tap to select")
                    .morethanone()
                    .showCamera(false)
                    .limit(10)
                    .origin(images)
                    .start(REQUEST_CODE_PICKER);
        }

    }
    /**
     * Configures the shared MXMediaPicker instance with fileType 2 and single selection; the
     * result comes back to onActivityResult under REQ_CODE.
     */
    private void goToPickerforphoto() {
        fileType = 2;
        MXMediaPicker mMXMediaPicker =MXMediaPicker.getInstance();

        PickerConfig config = new PickerConfig();
        config.setFileType(fileType);
        config.setMultiSelect(false);
        mMXMediaPicker.setPickerConfig(config);

        mMXMediaPicker.chooseImage(SafeMain.this, REQ_CODE);
    }
    /**
     * Same as goToPickerforphoto except for fileType 1; it also launches through chooseImage, so
     * the file type setting is the only difference.
     */
    private void goToPickerforvideo() {
        fileType = 1;
        MXMediaPicker mMXMediaPicker =MXMediaPicker.getInstance();
        PickerConfig config = new PickerConfig();
        config.setFileType(fileType);
        config.setMultiSelect(false);
        mMXMediaPicker.setPickerConfig(config);

        mMXMediaPicker.chooseImage(SafeMain.this, REQ_CODE);
    }

}
