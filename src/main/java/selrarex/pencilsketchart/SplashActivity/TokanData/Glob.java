package selrarex.pencilsketchart.SplashActivity.TokanData;

import android.net.Uri;

public class Glob {
    // The folder under external storage that the sketches are saved in.
    public static String Edit_Folder_name = "Pencil Sketches";
    // The last saved sketch: its path, and the content Uri that the media scanner gave it.
    public static String _url;
    public static Uri scannedUri;
}
