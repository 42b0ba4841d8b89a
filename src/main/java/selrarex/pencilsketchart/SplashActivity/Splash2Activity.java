/*
 * A start screen that lets the user pick a photo with any image picker and then opens the sketch
 * screen on it. The pick runs as an activity for result, and only a successful result that carries
 * an Intent moves on, so cancelling keeps the user here.
 */
package selrarex.pencilsketchart.SplashActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import selrarex.pencilsketchart.R;
import selrarex.pencilsketchart.SketchEffectActivity;

public class Splash2Activity extends AppCompatActivity {
    /**
     * Lets onActivityResult tell this request's result apart from any other.
     */
    private static final int PICK_PHOTO = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        findViewById(R.id.btnPickPhoto).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK);
                // Any image type is accepted; the sketch screen shows an error and closes if the
                // file does not decode.
                pick.setType("image/*");
                Splash2Activity.this.startActivityForResult(pick, PICK_PHOTO);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked photo's Uri opens the sketch screen as its data.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            startActivity(new Intent(this, SketchEffectActivity.class).setData(data.getData()));
        }
    }
}
