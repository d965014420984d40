package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCapture implements Runnable {
    // 0 = idle, 1 = running, 2 = snapshot requested, 3 = cancelled
    private static final ByteFlags lock = new ByteFlags((byte) 0);
    private static Player player = null;
    private static VideoControl videoControl = null;
    private static String snapshotEncoding = null;
    private byte[] snapshotData = null;
    private final ReloadableElement container;

    public final String toString() {
        return "CLASS{45}";
    }

    public CameraCapture(final ReloadableElement panel) {
        if (panel == null) {
            throw new IllegalArgumentException("xcContainer==null");
        } else if (!MainCanvas.hasSystemCamera()) {
            throw new IllegalArgumentException("C_Canvas.GetSysCamera()==false");
        } else {
            this.container = panel;
            boolean canStart = false;
            // Only the caller that moves the state from 0 to 1 starts a thread; a second capture
            // while busy only prints a message.
            synchronized (lock) {
                if (lock.flags == 0) {
                    lock.flags = 1;
                    canStart = true;
                }
            }
            if (canStart) {
                new Thread(this).start();
            } else {
                System.out.println("The camera is busy!");
            }
        }
    }

    /**
     * true asks the running thread for a snapshot (2), false cancels it (3); neither checks that a
     * capture is running.
     */
    public static void setState(final boolean enable) {
        if (enable) {
            synchronized (lock) {
                lock.flags = 2;
            }
        } else {
            synchronized (lock) {
                lock.flags = 3;
            }
        }
    }

    public static boolean isIdle() {
        // Read without the lock, so the result can be stale by the time it is used.
        return lock.flags == 0;
    }

    /**
     * Tries the image capture locator first and then video, keeping the first that gives a
     * VideoControl; on every failure path it returns false.
     */
    private static boolean initPlayer() {
        try {
            final String[] candidates = {"capture://image", "capture://video"};
            for (int i = 0; i < candidates.length; ++i) {
                try {
                    player = Manager.createPlayer(candidates[i]);
                    player.realize();
                } catch (Exception ex) {
                    player = null;
                    ex.printStackTrace();
                    continue;
                }
                try {
                    videoControl = (VideoControl) player.getControl("VideoControl");
                } catch (Exception ex) {
                    videoControl = null;
                    if (player != null) {
                        try {
                            player.deallocate();
                            player = null;
                        } catch (Exception ex3) {
                            ex3.printStackTrace();
                        }
                    }
                    ex.printStackTrace();
                }
                if (videoControl != null) {
                    System.out.println("CCamera. init with " + candidates[i]);
                    break;
                } else if (player != null) {
                    player.deallocate();
                    player = null;
                }
            }
            if (videoControl == null) {
                return false;
            }
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, GameMain.instance.host);
            try {
                // Leaves a 2 px margin on each side, e.g. a 240x320 host gives a 236x316 view; if
                // sizing fails it goes full screen.
                videoControl.setDisplayLocation(2, 2);
                videoControl.setDisplaySize(GameMain.instance.host.getWidth() - 4, GameMain.instance.host.getHeight() - 4);
            } catch (Exception ex2) {
                ex2.printStackTrace();
                try {
                    videoControl.setDisplayFullScreen(true);
                } catch (Exception ex4) {
                    ex4.printStackTrace();
                }
            }
            String formats;
            // With no encodings property the player is released and capture is refused.
            if ((formats = System.getProperty("video.snapshot.encodings")) == null) {
                try {
                    videoControl = null;
                    player.deallocate();
                    player = null;
                    return false;
                } catch (Exception ex5) {
                    ex5.printStackTrace();
                    return false;
                }
            }
            if (formats.indexOf("jpeg") >= 0) {
                snapshotEncoding = "encoding=jpeg";
            } else {
                if (formats.indexOf("jpg") >= 0) {
                    snapshotEncoding = "encoding=jpg";
                } else {
                    // With neither jpeg nor jpg listed, null is passed to getSnapshot, which then
                    // uses the device default format.
                    snapshotEncoding = null;
                }
            }
            try {
                player.start();
                videoControl.setVisible(true);
                return true;
            } catch (Exception ex6) {
                ex6.printStackTrace();
                videoControl = null;
                player.deallocate();
                player = null;
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public final void run() {
        try {
            // If init fails the state goes back to idle, so a later capture can try again.
            if (!initPlayer()) {
                synchronized (lock) {
                    lock.flags = 0;
                }
                return;
            }
            do {
                // Polls every 40 ms for a snapshot request or a cancel.
                Thread.sleep(40L);
                if (lock.flags == 2) {
                    videoControl.setVisible(false);
                    snapshotData = videoControl.getSnapshot(snapshotEncoding);
                    Uploader.queue(new ChunkedByteSource(snapshotData));
                    // The result size follows the container but never goes below 5x5.
                    int resultWidth = container.width;
                    int resultHeight = container.height;
                    if (resultWidth < 5) {
                        resultWidth = 5;
                    }
                    if (resultHeight < 5) {
                        resultHeight = 5;
                    }
                    CameraSnapshot.store(snapshotData, resultWidth, resultHeight);
                    container.setReference("!!Camera");
                    player.stop();
                    player.deallocate();
                    synchronized (lock) {
                        lock.flags = 0;
                    }
                    return;
                }
            } while (lock.flags != 3);
            videoControl.setVisible(false);
            player.stop();
            player.deallocate();
            synchronized (lock) {
                lock.flags = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed snapshot or reload still releases the camera, so a later capture can start.
            player.deallocate();
            synchronized (lock) {
                lock.flags = 0;
            }
        }
    }
}
