// Stand-in for the device's media decoder in the host: the platform's MediaMetadataRetriever as Robolectric shadows
// it, except that a file the renderer stand-in (SlideEngine) wrote gives the frame that its listing shows at the asked
// time (SlideEngine.frameOf). Every other file keeps Robolectric's answers.
package stubhost;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.landerix.kx.engine.SlideEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class RenderedFrameRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        this.path = path;
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The platform call takes microseconds; integer division gives whole milliseconds, so
        // 1500999 µs asks SlideEngine for the frame at 1500 ms.
        Bitmap rendered = SlideEngine.frameOf(path, timeUs / 1000);
        return rendered != null ? rendered : super.getFrameAtTime(timeUs, option);
    }
}
