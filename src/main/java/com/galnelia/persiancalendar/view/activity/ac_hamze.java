/*
 * Shows a text and its paired lines, read from a database file, in a RecyclerView, plus an audio
 * track kept as hamze.mp3 in external storage and played with MediaPlayer. On API 22 and below
 * onCreate builds the screen at once; on newer versions it asks for storage permissions, and
 * onRequestPermissionsResult builds the same screen if the first permission is granted or opens
 * MainActivity if not. If a playable file exists, the three buttons drive the player. If not, the
 * play button starts DownloadTask, whose onPostExecute loads the file and rebinds the buttons. The
 * mediaPlayer field is shared by loadAudio, the button handlers, onBackPressed and onDestroy,
 * which releases it.
 */
package com.galnelia.persiancalendar.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.TextsAdapter;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.view.database.DatabaseQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ac_hamze extends AppCompatActivity {
    /**
     * External storage root, read once when the activity is constructed; the existence check and
     * every deletion of hamze.mp3 build their path from it, while loadAudio reads the same root
     * again for its URI.
     */
    String storageDirectory = Environment.getExternalStorageDirectory().toString();
    private ProgressDialog progressDialog;
    private MediaPlayer mediaPlayer;
    private Boolean hasAudioFile=false;
    /**
     * Assigned when the screen is built; DownloadTask.onPostExecute later changes their icon,
     * visibility and listeners from the main thread.
     */
    Button playButton;
    Button pauseButton;
    Button resetButton;

    /**
     * True only when there is an active network that is connected or connecting; a null active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

    }
    /**
     * Downloads the URL given as the first execute argument into hamze.mp3. The result string is
     * null on success or the exception text on failure, and onPostExecute branches on that.
     * onPreExecute shows a dialog whose Cancel button calls cancel(true), which the read loop
     * checks.
     */
    class DownloadTask extends AsyncTask<String,String, String> {
        private ProgressDialog downloadDialog;

        @Override
        protected String doInBackground(String... aurl) {

            try {

                // Holds the same path as the activity field of the same name, read again on the
                // background thread.
                String storageDirectory = Environment.getExternalStorageDirectory().toString();
                System.out.println("شروع دانلود عاشورا ");
                // Only aurl[0] is used. Calling execute with no argument throws
                // ArrayIndexOutOfBoundsException, which the catch turns into an error result.
                URL url = new URL(aurl[0]);
                // connect() opens this connection so its content length can be read; the bytes are
                // read through url.openStream() below, which opens its own connection.
                URLConnection connection = url.openConnection();
                connection.connect();

                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Overwrites any existing hamze.mp3 in place. A failure part way leaves a partial
                // file, which the catch removes.
                OutputStream output = new FileOutputStream(storageDirectory + "/hamze.mp3");

                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    // A cancelled download stops here; the catch below deletes its partial file.
                    if (isCancelled()) throw new IOException("Cancelled");
                    total += count;
                    // Only count bytes are written, because the last read can fill part of the
                    // buffer: a 2,500-byte file arrives as 1,024, 1,024 and 452 bytes.
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // String.valueOf turns a null message into the text null.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // Removing the partial file means the next visit finds no hamze.mp3 and offers the
                // download again, instead of trying to play a truncated file.
                new File(storageDirectory + "/hamze.mp3").delete();
                // e.toString() is never null, so onPostExecute can tell any failure from success.
                return e.toString();
            }

            // Null tells onPostExecute that the download succeeded.
            return null;

        }



        @Override
        protected void onPostExecute(String error){
            // Runs on the main thread only for a task that was not cancelled; a cancelled task
            // goes to onCancelled instead, and its dialog was already dismissed by the Cancel
            // button.
            System.out.println("دریافت شد عاشورا");
            // After a failed download, or a file that cannot be played, the button still downloads.
            if (error != null || !loadAudio()) {
                downloadDialog.dismiss();
                return;
            }
            // On success the button switches from the download icon to the play icon, pause and
            // reset appear, and all three get the same player listeners as the found-file branch
            // of the screen setup, replacing the download listener.
            playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_play_arrow));
            resetButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            // دستوارت بعد از دانلود
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudio();
                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pauseAudio();
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetAudio();
                }
            });
            // The dialog is dismissed only after the buttons are rebound, so they already drive
            // the player when the dialog closes.
            downloadDialog.dismiss();


        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is showing before any
            // bytes are fetched.
            super.onPreExecute();
            System.out.println("در حال دریافت");
            downloadDialog= new ProgressDialog(ac_hamze.this);
            downloadDialog.setMessage("در حال دریافت از سرور  شکیبا باشید ...");
            downloadDialog.setIndeterminate(false);
            // Not cancelable, so back presses and outside touches leave it open; only the Cancel
            // button closes it before the download ends.
            downloadDialog.setCancelable(false);
            downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // cancel(true) also interrupts the worker thread; the loop checks isCancelled
                    // after each read and throws, so the catch deletes the partial file.
                    DownloadTask.this.cancel(true);
                }
            });
            downloadDialog.show();
        }

    }
    /**
     * Backs onCreateDialog. For id 0 it builds, shows and returns a horizontal progress dialog
     * with a range of 0 to 100, stored in progressDialog; any other id returns null.
     */
    protected ProgressDialog createDownloadDialog(int id) {
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        new DownloadTask().cancel(true);
                    }
                });
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }
    /**
     * MediaPlayer.create returns null if the file cannot be opened or prepared. Such a file is
     * deleted and false returned, so the play, pause and reset methods are only bound to a player.
     */
    public boolean loadAudio() {
        // MediaPlayer.create also prepares the player, so a non-null result can be started at
        // once.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory().getPath() + "/hamze.mp3"));
        if (mediaPlayer == null) new File(storageDirectory + "/hamze.mp3").delete();
        return mediaPlayer != null;
    }

    /**
     * mediaPlayer must be non-null here; these handlers are bound only after loadAudio has
     * returned true. start resumes from the paused position.
     */
    public void playAudio() {
        mediaPlayer.start();
    }

    public void pauseAudio() {
        mediaPlayer.pause();
    }
    /**
     * Restarts from the beginning: pause, rewind to position 0, then play, so reset always leaves
     * the audio playing.
     */
    public void resetAudio() {
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }


    /**
     * Any exception, such as mediaPlayer still being null because no file was loaded, falls
     * through to the same navigation. Back always opens MainActivity and closes this screen.
     */
    @Override
    public void onBackPressed() {
        try {
            // Audio that is playing is paused before leaving; the player itself is released in
            // onDestroy.
            if(mediaPlayer.isPlaying())
            pauseAudio();
            startActivity(new Intent(this, MainActivity.class));
        }catch (Exception e){
            startActivity(new Intent(this, MainActivity.class));
        }
        // finish removes this screen after MainActivity is started, so back from there does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mediaPlayer is null when no file was loaded, including on API 23 and above when the
        // screen was never built.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Runtime permission requests exist only from API 23 on, so on API 22 and below the screen
        // is built straight away.
        if (currentapiVersion <= Build.VERSION_CODES.LOLLIPOP_MR1 && ( currentapiVersion != Build.VERSION_CODES.M   )){
            setContentView(R.layout.ziarat_ac);
            List<String> l1 = new ArrayList<>();
            List<String> l2 = new ArrayList<>();
            // فراخوانی فایل دیتابیس
            try {
                // The database is copied only when absent, so an existing copy is reused. An
                // IOException is only printed, and the query below still runs.
                if (!DatabaseCopier.fileExists(this, DatabaseCopier.getFilesDir(this), "abohamze.db")) {
                    DatabaseCopier.copyFile(this, DatabaseCopier.getAssetsFolder(), "abohamze.db", DatabaseCopier.getFilesDir(this), "abohamze.db");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            DatabaseQuery db = new DatabaseQuery(DatabaseCopier.getFilesDir(this), "abohamze.db", false);

            // Each row puts matn into l1 and mani into l2 at the same index, so l1.get(i) and
            // l2.get(i) come from one row; an empty table gives two empty lists.
            DatabaseQuery.QueryCursor cursor = db.query("SELECT * FROM abohamzeh");
            for(int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                l1.add(cursor.getString("matn"));
                l2.add(cursor.getString("mani"));
            }
            final RecyclerView rcyl = (RecyclerView) findViewById(R.id.rcyl);
            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // This fresh LinearLayoutManager, vertical by default, is the one the RecyclerView
            // uses.
            rcyl.setLayoutManager(new LinearLayoutManager(this));
            // The adapter starts with the flag true, and the checkbox is set checked to match.
            TextsAdapter adp =new TextsAdapter(this,l1,l2,true);
            rcyl.setAdapter(adp);
            final CheckBox faa =(CheckBox) findViewById(R.id.faa);
            faa.setChecked(true);
            // Each toggle builds a new adapter over the same two lists, with the flag equal to the
            // new checked state, and swaps it in.
            faa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton cb, boolean checked) {
                    if (checked) {
                        TextsAdapter adp =new TextsAdapter(ac_hamze.this,l1,l2,true);
                        rcyl.setAdapter(adp);
                        adp.notifyDataSetChanged();
                    }else if(!checked){
                        TextsAdapter adp =new TextsAdapter(ac_hamze.this,l1,l2,false);
                        rcyl.setAdapter(adp);
                        adp.notifyDataSetChanged();
                    }}});

            playButton = (Button) findViewById(R.id.playbtn);
            pauseButton = (Button) findViewById(R.id.pausbtn);
            resetButton =(Button) findViewById(R.id.resetbtn);

            File f = new File(storageDirectory + "/hamze.mp3");
            // The && checks existence first, so loadAudio never runs without a file. A file that
            // exists but cannot be loaded is deleted by loadAudio, and the download branch is
            // taken.
            if (f.exists() && loadAudio()){
                // اگر فایل شامل دانلود شده قبلی باشد
                hasAudioFile=true;
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudio();
                    }
                });
                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pauseAudio();
                    }
                });
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetAudio();
                    }
                });

            } else {
                // در صورت نبود فایل
                hasAudioFile=false;
                // Without a playable file the play button becomes a download button; GONE hides
                // pause and reset and frees their space.
                playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_cloud_download));
                resetButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The network is checked before a task is started. The alert is not
                        // cancelable, so it closes only through its button, which does nothing
                        // else.
                        if (!isNetworkAvailable(ac_hamze.this)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ac_hamze.this);
                            builder.setCancelable(false);
                            builder.setPositiveButton("اوکی",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.setMessage("شما به اینترنت دسترسی ندارید بعد از اتصال به اینترنت دوباره تلاش کنید ");
                            AlertDialog alert = builder.show();
                        } else if (isNetworkAvailable(ac_hamze.this)) {
                            // The audio comes from a fixed HTTP address; each tap with a network
                            // starts a new DownloadTask.
                            new DownloadTask().execute("http://dl3.downloadgozar.ir/music/95-2/Abu%20Hamza%20al-Thumali%20-%20tmar.mp3");

                        }
                    }
                });


            }

        }else{
            // On API 23 and above nothing is shown until the callback for request code 1 builds
            // the screen. The callback arrives whether or not the permissions were granted
            // earlier.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }



    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Delegates to createDownloadDialog, so only id 0 yields a dialog.
        return createDownloadDialog(id);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any menu resource leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no further action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public  void onRequestPermissionsResult(int requestCode,
                                            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the screen setup from onCreate step for step; a change to one copy
                    // must be made in the other.
                    setContentView(R.layout.ziarat_ac);
                    List<String> l1 = new ArrayList<>();
                    List<String> l2 = new ArrayList<>();
                    // فراخوانی فایل دیتابیس
                    try {
                        if (!DatabaseCopier.fileExists(this, DatabaseCopier.getFilesDir(this), "abohamze.db")) {
                            DatabaseCopier.copyFile(this, DatabaseCopier.getAssetsFolder(), "abohamze.db", DatabaseCopier.getFilesDir(this), "abohamze.db");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DatabaseQuery db = new DatabaseQuery(DatabaseCopier.getFilesDir(this), "abohamze.db", false);

                    // As in onCreate, matn goes to l1 and mani to l2, row by row at matching
                    // indexes.
                    DatabaseQuery.QueryCursor cursor = db.query("SELECT * FROM abohamzeh");
                    for(int i=0; i<cursor.getCount(); i++){
                        cursor.moveToPosition(i);
                        l1.add(cursor.getString("matn"));
                        l2.add(cursor.getString("mani"));
                    }
                    final RecyclerView rcyl = (RecyclerView) findViewById(R.id.rcyl);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    rcyl.setLayoutManager(new LinearLayoutManager(this));
                    TextsAdapter adp =new TextsAdapter(this,l1,l2,true);
                    rcyl.setAdapter(adp);
                    final CheckBox faa =(CheckBox) findViewById(R.id.faa);
                    faa.setChecked(true);
                    faa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton cb, boolean checked) {
                            if (checked) {
                                TextsAdapter adp =new TextsAdapter(ac_hamze.this,l1,l2,true);
                                rcyl.setAdapter(adp);
                                adp.notifyDataSetChanged();
                            }else if(!checked){
                                TextsAdapter adp =new TextsAdapter(ac_hamze.this,l1,l2,false);
                                rcyl.setAdapter(adp);
                                adp.notifyDataSetChanged();
                            }}});

                    playButton = (Button) findViewById(R.id.playbtn);
                    pauseButton = (Button) findViewById(R.id.pausbtn);
                    resetButton =(Button) findViewById(R.id.resetbtn);

                    File f = new File(storageDirectory + "/hamze.mp3");
                    // An existing but unloadable file is deleted by loadAudio, and the download
                    // branch follows.
                    if (f.exists() && loadAudio()){
                        // اگر فایل شامل دانلود شده قبلی باشد
                        hasAudioFile=true;
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playAudio();
                            }
                        });
                        pauseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pauseAudio();
                            }
                        });
                        resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resetAudio();
                            }
                        });

                    } else {
                        // در صورت نبود فایل
                        hasAudioFile=false;
                        playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_cloud_download));
                        resetButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The network is checked before starting a download, as in
                                // onCreate.
                                if (!isNetworkAvailable(ac_hamze.this)) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ac_hamze.this);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("اوکی",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    builder.setMessage("شما به اینترنت دسترسی ندارید بعد از اتصال به اینترنت دوباره تلاش کنید ");
                                    AlertDialog alert = builder.show();
                                } else if (isNetworkAvailable(ac_hamze.this)) {
                                    new DownloadTask().execute("http://dl3.downloadgozar.ir/music/95-2/Abu%20Hamza%20al-Thumali%20-%20tmar.mp3");

                                }
                            }
                        });


                    }


                } else {

                    // A denial sends the user to MainActivity; this screen is not finished here,
                    // so back returns to it with no content.
                    startActivity(new Intent(this, MainActivity.class));
                }
                return;
            }
        }


    }

}
