/*
 * Shows the finished sketch from SketchEffectActivity's static bmpFinalSave, and on the share
 * button offers the saved JPEG to a system chooser as an ACTION_SEND stream. It reads state that
 * the sketch screen sets while saving, so the sketch must be saved before this screen opens.
 */
package selrarex.pencilsketchart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import selrarex.pencilsketchart.SplashActivity.TokanData.Glob;

import java.io.File;

public class ShareActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.shareImage)).setImageBitmap(SketchEffectActivity.bmpFinalSave);
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The media scanner's content Uri where it gave one, else the saved file itself.
                Uri image = Glob.scannedUri != null ? Glob.scannedUri : Uri.fromFile(new File(Glob._url));
                Intent share = new Intent(Intent.ACTION_SEND);
                // The type matches the .jpeg files that the sketch screen writes.
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, image);
                ShareActivity.this.startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
