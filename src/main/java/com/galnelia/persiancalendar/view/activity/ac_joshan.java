/*
 * Lists the rows of a bundled SQLite table and plays an audio file kept as joshan.mp3 in external
 * storage, downloading that file first when it is missing or cannot be played. On API 22 and below
 * onCreate builds the screen directly; on newer versions it only asks for storage permissions, and
 * onRequestPermissionsResult repeats the same setup once the first permission is granted. The
 * shared mediaPlayer field is filled by preparePlayer, driven by the play, pause and reset
 * handlers, and released in onDestroy. Without a playable file the play button starts a
 * DownloadTask, which writes the file on a background thread and then, on the UI thread, prepares
 * the player and switches the three buttons to playback.
 */
package com.galnelia.persiancalendar.view.activity;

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

/**
 * Screen state is split between the three buttons, whose click listeners are swapped between
 * download mode and playback mode, and mediaPlayer, which stays null until a file at the audio
 * path prepares successfully.
 */
public class  ac_joshan extends AppCompatActivity {
    Button pauseButton;
    Button playButton;
    Button resetButton;
    private MediaPlayer mediaPlayer;
    /**
     * Computed once when the activity object is constructed; the audio path is this directory plus
     * "/joshan.mp3", and preparePlayer and downloadFile build the same path from the same
     * Environment call.
     */
    String externalStorageDir = Environment.getExternalStorageDirectory().toString();
    /**
     * Written true or false whenever the screen is set up, according to whether the player could
     * be prepared at that moment.
     */
    private Boolean audioAvailable = false;
    /**
     * Returns false when there is no active network (getActiveNetworkInfo gives null) or the
     * active one is neither connected nor connecting, so a network that is still connecting
     * already counts as available.
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()){

            return true;
        }else return false;
    }

    /**
     * Dialog built by createDownloadDialog; DownloadTask keeps a separate dialog of its own in a
     * field with the same name.
     */
    private ProgressDialog progressDialog;
    /**
     * Delegates the platform's managed-dialog callback to createDownloadDialog, so the id values
     * it understands are the ones that method handles.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        return this.createDownloadDialog(id);
    }
    /**
     * Only id 0 produces a dialog: a non-cancelable horizontal bar ranging over 0 to 100, shown
     * before it is returned; any other id falls through to null.
     */
    protected ProgressDialog createDownloadDialog(int id)
    {
        switch (id){
            case 0:
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage("Downloading file. Please wait...");
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setMax(100);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The cancel call goes to a freshly constructed DownloadTask instance,
                        // which is separate from any task that is already running.
                        new DownloadTask().cancel(true);
                    }
                });
                this.progressDialog.show();
                return this.progressDialog;
        }

        return null;
    }
    /** A file that cannot be played, such as a partial download, is deleted and false returned. */
    public boolean preparePlayer() {
        // MediaPlayer.create prepares the player synchronously and gives null when the file is
        // missing or cannot be decoded, so the null check below is the only sign of failure.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/joshan.mp3"));
        if (mediaPlayer == null) new File(externalStorageDir + "/joshan.mp3").delete();
        return mediaPlayer != null;
    }

    /**
     * Only wired to a button after preparePlayer has succeeded, because mediaPlayer is null before
     * that.
     */
    public void play() {
        mediaPlayer.start();

    }

    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Restarts from the beginning: the pause and seek to 0 are followed by start, so the audio
     * plays even if it was paused when the button was pressed.
     */
    public void reset() {
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        mediaPlayer.start();
    }


    /**
     * Stops playback and always returns to MainActivity, then finishes this activity.
     */
    @Override
    public void onBackPressed() {
        try
        {
            if (mediaPlayer.isPlaying())
            {
                pause();
            }
            startActivity(new Intent(this, MainActivity.class));
        }catch (Exception e)
        {
            // Reached for example when mediaPlayer is still null because no file was ever
            // prepared, so back still leads to MainActivity.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Releasing the native player frees its decoder; the null check covers screens that never
     * prepared any audio.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) mediaPlayer.release();
    }



    /**
     * Screen setup happens here only on API 22 and below; on later versions it waits for the
     * permission result handled below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int sdk_v = Build.VERSION.SDK_INT;
        // The second test is always true once the first holds, so the branch is decided by SDK_INT
        // being at most LOLLIPOP_MR1 (22).
        if (sdk_v <= Build.VERSION_CODES.LOLLIPOP_MR1 & sdk_v != Build.VERSION_CODES.M)
        {
            setContentView(R.layout.ziarat_ac);
            final List<String> matnList = new ArrayList<String>();
            final List<String> maniList = new ArrayList<String>();
            // Copies joshan.db from the assets folder into the app files directory on the first
            // run only; a failed copy is just printed, and the query below still runs against
            // whatever file is there.
            try {
                if(!DatabaseCopier.fileExists(this, DatabaseCopier.getFilesDir(this), "joshan.db")){
                    DatabaseCopier.copyFile(this, DatabaseCopier.getAssetsFolder(), "joshan.db", DatabaseCopier.getFilesDir(this), "joshan.db");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every row of table joshan is read into two parallel lists, so index i in matnList
            // and maniList always refers to the same row.
            DatabaseQuery databaseQuery = new DatabaseQuery(DatabaseCopier.getFilesDir(this), "joshan.db", false);
            DatabaseQuery.QueryCursor query = databaseQuery.query("SELECT * FROM joshan");
            for (int i = 0; i < query.getCount(); i++){
                query.moveToPosition(i);
                matnList.add(query.getString("matn"));
                maniList.add(query.getString("mani"));

            }
            final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rcyl);
            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter's boolean starts as true to match the checkbox, which is checked on the
            // next lines.
            recyclerView.setAdapter(new TextsAdapter(this, matnList, maniList, true));
            final CheckBox faa = (CheckBox)findViewById(R.id.faa);
            faa.setChecked(true);
            // Each toggle builds a new adapter over the same two lists with the flag equal to the
            // new checked state and installs it, rather than changing the adapter in place.
            faa.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                    {
                        TextsAdapter adapter = new TextsAdapter(ac_joshan.this, matnList, maniList, true);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else if (!isChecked)
                    {
                        TextsAdapter adapter = new TextsAdapter(ac_joshan.this, matnList, maniList, false);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            pauseButton = (Button) findViewById(R.id.pausbtn);
            playButton = (Button) findViewById(R.id.playbtn);
            resetButton = (Button) findViewById(R.id.resetbtn);
            // The || short-circuits: a missing file skips preparePlayer, while a file that exists
            // but cannot be played is deleted by preparePlayer and also leads to download mode.
            File file = new File(externalStorageDir + "/joshan.mp3");
            if (!file.exists() || !preparePlayer())
            {
                audioAvailable = false;
                // Download mode: the play button gets a download icon and becomes the only visible
                // control until a download prepares the player.
                playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_cloud_download));
                resetButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Offline, a non-cancelable alert is shown whose single button only closes
                        // it; online, a new DownloadTask fetches the remote file into the audio
                        // path.
                        if (!ac_joshan.isNetworkAvailable(ac_joshan.this)) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(ac_joshan.this);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton("اوکی", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            });
                            dialog.setMessage("شما به اینترنت دسترسی ندارید بعد از اتصال به اینترنت دوباره تلاش کنید ");
                            dialog.show();
                        } else {

                            if (isNetworkAvailable(ac_joshan.this))
                                new DownloadTask().execute("http://dl.yasdl.com/user3/uploader/2014/July/Media/Joshane.Kabir.Reciter_YasDL.com.mp3");
                        }


                    }
                });

            }else {
                // Playback mode: each button calls straight into the matching player method on the
                // already prepared mediaPlayer.
                audioAvailable = true;
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play();
                    }
                });
                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pause();
                    }
                });
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reset();
                    }
                });

            }
        }else
        {
            // Request code 1 is matched in onRequestPermissionsResult, which builds the same
            // screen that the branch above builds.
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE},1 );
        }

    }

    /**
     * Returns true without inflating anything, so the options menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The action_settings id is consumed here with no action taken; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the result of the first requested permission, write access, decides whether the screen
     * is built; an empty result array, as when the request is cancelled, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted

                    setContentView(R.layout.ziarat_ac);
                    // Same database copy, row loading, list display, checkbox toggle and button
                    // setup as in onCreate, so a change to one copy has to be repeated in the
                    // other.
                    final List<String> matnList = new ArrayList<String>();
                    final List<String> maniList = new ArrayList<String>();
                    try {
                        if(!DatabaseCopier.fileExists(this, DatabaseCopier.getFilesDir(this), "joshan.db")){
                            DatabaseCopier.copyFile(this, DatabaseCopier.getAssetsFolder(), "joshan.db", DatabaseCopier.getFilesDir(this), "joshan.db");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DatabaseQuery databaseQuery = new DatabaseQuery(DatabaseCopier.getFilesDir(this), "joshan.db", false);
                    DatabaseQuery.QueryCursor query = databaseQuery.query("SELECT * FROM joshan");
                    for (int i = 0; i < query.getCount(); i++){
                        query.moveToPosition(i);
                        matnList.add(query.getString("matn"));
                        maniList.add(query.getString("mani"));

                    }
                    final RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rcyl);
                    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    recyclerView.setAdapter(new TextsAdapter(this, matnList, maniList, true));
                    final CheckBox faa = (CheckBox)findViewById(R.id.faa);
                    faa.setChecked(true);
                    faa.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked)
                            {
                                TextsAdapter adapter = new TextsAdapter(ac_joshan.this, matnList, maniList, true);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }else if (!isChecked)
                            {
                                TextsAdapter adapter = new TextsAdapter(ac_joshan.this, matnList, maniList, false);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    pauseButton = (Button) findViewById(R.id.pausbtn);
                    playButton = (Button) findViewById(R.id.playbtn);
                    resetButton = (Button) findViewById(R.id.resetbtn);
                    // As in onCreate, a missing or unplayable audio file switches the buttons to
                    // download mode.
                    File file = new File(externalStorageDir + "/joshan.mp3");
                    if (!file.exists() || !preparePlayer())
                    {
                        audioAvailable = false;
                        playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_cloud_download));
                        resetButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!ac_joshan.isNetworkAvailable(ac_joshan.this)) {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(ac_joshan.this);
                                    dialog.setCancelable(false);
                                    dialog.setPositiveButton("اوکی", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {

                                        }
                                    });
                                    dialog.setMessage("شما به اینترنت دسترسی ندارید بعد از اتصال به اینترنت دوباره تلاش کنید ");
                                    dialog.show();
                                } else {

                                    if (isNetworkAvailable(ac_joshan.this))
                                        new DownloadTask().execute("http://dl.yasdl.com/user3/uploader/2014/July/Media/Joshane.Kabir.Reciter_YasDL.com.mp3");
                                }


                            }
                        });

                    }else {
                        audioAvailable = true;
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                play();
                            }
                        });
                        pauseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pause();
                            }
                        });
                        resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reset();
                            }
                        });

                    }
                } else {
                    // When permission is refused the user is sent to MainActivity and the text
                    // list is never loaded.
                    startActivity(new Intent(this, MainActivity.class));
                }
                return;
            }

        }
    }

    /**
     * Parameters are the URL string, progress values are strings, and the result is null on
     * success or the exception text on failure, which onPostExecute hands to onDownloadComplete.
     */
    class DownloadTask extends AsyncTask<String, String, String>
    {
        /**
         * Shadows the activity's progressDialog; it is created in onPreExecute and dismissed in
         * onDownloadComplete.
         */
        private ProgressDialog progressDialog;
        /**
         * Runs on the background thread; the URL is opened twice, once through connect to read the
         * content length and again through openStream to read the body.
         */
        protected String downloadFile(String... params)
        {
            try
            {
                String storageDir = Environment.getExternalStorageDirectory().toString();
                System.out.println("شروع دانلود عاشورا ");

                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(storageDir + "/joshan.mp3");

                // Copies in 1024-byte chunks from an 8192-byte buffered stream, writing only count
                // bytes each time, so a final short read such as 300 bytes writes exactly 300.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Cancellation is checked once per chunk, so a cancel stops the copy after at most
                // one more 1024-byte write.
                while ((count = input.read(data)) != -1) {
                    // A cancelled download stops here; the catch below deletes its partial file.
                    if (isCancelled()) throw new IOException("Cancelled");
                    total += count;
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                // A null result means success; the catch below returns a non-null string instead.
                return null;
            }
            catch (Exception e)
            {
                // Any exception, including the one thrown for cancellation, deletes the partial
                // file so that the next preparePlayer never sees a half-written file.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                new File(externalStorageDir + "/joshan.mp3").delete();
                return e.toString();
            }
        }

        /**
         * Runs on the UI thread; preparePlayer is only reached when error is null, and on success
         * it replaces mediaPlayer with a player for the new file.
         */
        protected void onDownloadComplete(String error)
        {
            System.out.println("دریافت شد عاشورا");
            // After a failed download, or a file that cannot be played, the button still downloads.
            if (error != null || !preparePlayer()) {
                progressDialog.dismiss();
                return;
            }

            // Switches from download mode to playback mode: play icon, pause and reset shown
            // again, and all three listeners pointed at the new player.
            playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_play_arrow));
            resetButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reset();                }
            });
            // The dialog is dismissed on both the failure path above and this success path.
            progressDialog.dismiss();
        }

        /**
         * Work stays in downloadFile so the AsyncTask callback remains a single line.
         */
        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        /**
         * AsyncTask calls this only for a task that was not cancelled; a cancelled task does not
         * reach onDownloadComplete, and its dialog has already been dismissed by the cancel
         * button.
         */
        @Override
        protected void onPostExecute(String s) {
            onDownloadComplete(s);
        }

        /**
         * Runs on the UI thread before the background work starts; the dialog blocks back and
         * outside taps because it is not cancelable.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("در حال دریافت");
            progressDialog = new ProgressDialog(ac_joshan.this);
            progressDialog
                    .setMessage("در حال دریافت از سرور  شکیبا باشید ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // This button cancels this same task, which doInBackground notices through isCancelled
            // on the next chunk.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    DownloadTask.this.cancel(true);
                }
            });
            progressDialog.show();

        }
    }
}
