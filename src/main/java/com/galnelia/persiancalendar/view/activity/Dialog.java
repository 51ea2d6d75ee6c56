/*
 * Full-screen activity without a title bar that shows a pushed message. Its image URL, title,
 * body, link and button label come from intent extras. A local asset image serves as a placeholder
 * while ImageLoadTask downloads the remote image on a background thread and sets it on the UI
 * thread. Tapping the image or triggering Open opens the link in a viewer. Both Open and Close
 * finish the activity and end the whole process with System.exit.
 */
package com.galnelia.persiancalendar.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;
import java.net.URL;

public class Dialog extends Activity {
    TextView titleView, bodyView;
    ImageView image;
    Button openButton;
    String imageUrl, title, body, link, buttonText;
    /**
     * The public signature taking a View matches what an android:onClick layout handler needs.
     */
    public void Close(View view)
    {
        finish();
        // System.exit(0) ends the whole app process, not only this screen.
        System.exit(0);
    }
    public void Open(View view)
    {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(link));
        startActivity(browserIntent);
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dialog);

        titleView = (TextView) findViewById(R.id.txt_title_push);
        bodyView = (TextView) findViewById(R.id.txt_matn_push);
        image = (ImageView)  findViewById(R.id.img_push);
        openButton = (Button) findViewById(R.id.btn_open_push);

        // The extras "image", "titr", "matn", "link" and "btn" feed the image URL, title, body,
        // link and button label.
        imageUrl = getIntent().getStringExtra("image");
        title = getIntent().getStringExtra("titr");
        body = getIntent().getStringExtra("matn");
        link = getIntent().getStringExtra("link");
        buttonText = getIntent().getStringExtra("btn");

        // Ion loads the asset placeholder asynchronously while the download below runs.
        Ion.with(image).load("file:///android_asset/loading.png");
        new ImageLoadTask(image).execute(imageUrl);
        titleView.setText(title);
        bodyView.setText(body);
        // Adds 20 pixels of extra space between lines and keeps the spacing multiplier at 1.
        bodyView.setLineSpacing(20, 1);

        // ScrollingMovementMethod lets a body longer than its view scroll inside the TextView.
        bodyView.setMovementMethod(new ScrollingMovementMethod());
        openButton.setText(buttonText);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(link));
                startActivity(browserIntent);
                finish();
                System.exit(0);
            }
        });

    }

    private class ImageLoadTask extends AsyncTask <String, Void, Bitmap> {

        ImageView imageView;

        public ImageLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * A null URL, a failed connection, or a null bitmap from decodeStream all land in the
         * catch. In those cases the method returns whatever bitmap it held, possibly null.
         */
        protected Bitmap loadBitmap(String... params) {
            String imageUrl = params[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                InputStream in = url.openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // The bitmap is stretched to a fixed 1500x1200 with filtering, regardless of its
                // own aspect ratio; a 600x400 image, for example, becomes 1500x1200.
                bitmap = Bitmap.createScaledBitmap(bitmap, 1500, 1200, true);

            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void showBitmap(final Bitmap bitmap) {
            // Passing a null bitmap clears the ImageView, which also removes the placeholder.
            imageView.setImageBitmap(bitmap);
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Runs on the AsyncTask worker thread, so the network read stays off the UI thread.
            return loadBitmap(urls);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // Runs on the UI thread, where touching the ImageView is allowed.
            showBitmap(bitmap);
        }

    }
}
