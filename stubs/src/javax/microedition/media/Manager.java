// Stand-in for MicroEmulator 2.0.4's javax.microedition.media.Manager, whose createPlayer(String)
// returns null for every locator. Put ahead of the emulator's jar on the run classpath. It does
// what the emulator's Manager does, and a "capture://" locator gives a stand-in camera whose
// VideoControl.getSnapshot returns a generated picture (PNG, or JPEG when asked for one); while the
// control is visible, the same picture, moving, is drawn over the emulator's screen as the viewfinder.
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static PCTone pcTone = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new CameraPlayer();
        }
        // A null or non-capture locator gives null here, where JSR-135 throws
        // IllegalArgumentException for null and MediaException when it cannot make a Player.
        return null;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        // Other types give null here, where JSR-135 throws MediaException.
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }

    /** A camera player: the viewfinder is drawn over the screen after each repaint; each snapshot is a fresh generated picture. */
    private static final class CameraPlayer implements Player, VideoControl {
        private int state = UNREALIZED;
        private int width = 160;
        private int height = 120;
        private int shots = 0;
        private int x = 0;
        private int y = 0;
        private DisplayRepaintListener viewfinder = null;

        public void realize() {
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public void start() {
            prefetch();
            state = STARTED;
        }

        public void stop() {
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void deallocate() {
            stop();
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "image/png";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are ignored here, so no PlayerListener events are ever sent, unlike JSR-135.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String type) {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException("Player not realized");
            }
            return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            // Mode and arg are ignored here and every mode gives null, whereas JSR-135 returns a
            // GUI object for USE_GUI_PRIMITIVE.
            return null;
        }

        public void setDisplayLocation(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setDisplaySize(int w, int h) throws MediaException {
            if (w <= 0 || h <= 0) {
                throw new IllegalArgumentException("size " + w + "x" + h);
            }
            width = w;
            height = h;
        }

        public void setDisplayFullScreen(boolean fullScreenMode) {
        }

        public void setVisible(boolean visible) {
            try {
                // the emulator's screen: its DisplayComponent tells listeners of each repainted frame
                Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
                context.setAccessible(true);
                DisplayComponent display = ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
                if (viewfinder != null) {
                    display.removeDisplayRepaintListener(viewfinder);
                }
                viewfinder = !visible ? null : new DisplayRepaintListener() {
                    public void repaintInvoked(MutableImage image) {
                        ((J2SEMutableImage) image).getImage().getGraphics().drawImage(picture((int) (System.currentTimeMillis() / 100)), x, y, null);
                    }
                };
                if (visible) {
                    display.addDisplayRepaintListener(viewfinder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** A diagonal gradient with a moving disc, so that successive snapshots differ. */
        public byte[] getSnapshot(String imageType) throws MediaException {
            BufferedImage picture = picture(shots++);
            String format = imageType != null && imageType.indexOf("jp") >= 0 ? "jpeg" : "png";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, format, out);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }

        private BufferedImage picture(int step) {
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0x3060c0), width, height, new Color(0xe0c040)));
            g.fillRect(0, 0, width, height);
            int d = Math.min(width, height) / 2;
            g.setColor(Color.WHITE);
            g.fillOval((step * 17) % Math.max(1, width - d), (height - d) / 2, d, d);
            g.dispose();
            return picture;
        }
    }
}
