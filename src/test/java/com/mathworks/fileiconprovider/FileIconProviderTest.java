/*
 * Tests the icon plug-in over its message channel. The class starts the plug-in once, then each
 * test publishes requests as a client and reads the replies, in request order, from one shared
 * queue. A reply's data echoes the path and key and carries the icon as a Base64 data URI.
 */
package com.mathworks.fileiconprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIconProviderTest {
    private static final String channelName = "/matlab/fileIconProviderChannel";
    /**
     * Only the subscription made in startTwice fills this queue, and all tests share it, so each
     * test must take every reply it causes or the next test will read them.
     */
    private static final BlockingQueue<Map<String, Object>> replies = new LinkedBlockingQueue<>();
    private static MessageService messageService;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startTwice() {
        // Starting twice checks that a second start adds no second handler. With two handlers,
        // each request would get two replies, and tests that read keys in order would see a
        // duplicate.
        FileIconProvider.start();
        FileIconProvider.start();
        messageService = MessageServiceFactory.getMessageService();
        messageService.clientSubscribe(channelName, message -> replies.add((Map<String, Object>) message.getData()));
    }

    private static void request(String request, String path, String key) {
        messageService.clientPublish(channelName, Map.of("request", request, "filePath", path, "key", key));
    }

    private static Map<String, Object> nextReplyData() throws InterruptedException {
        // Waits up to ten seconds, and a null here fails the test with "no reply".
        Map<String, Object> reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        assertEquals("iconInfo", reply.get("identifier"));
        return (Map<String, Object>) reply.get("data");
    }

    private static BufferedImage decode(Object dataUri, String format) throws Exception {
        // For "gif" the prefix is "data:image/gif;base64,". The rest is Base64 image bytes that
        // ImageIO must be able to read back.
        String prefix = "data:image/" + format + ";base64,";
        assertTrue((String) dataUri, ((String) dataUri).startsWith(prefix));
        byte[] bytes = Base64.getDecoder().decode(((String) dataUri).substring(prefix.length()));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        assertNotNull(image);
        return image;
    }

    @Test
    public void textFileGetsOneGifReplyPerRequest() throws Exception {
        String path = folder.newFile("notes.txt").getPath();
        // Both requests go out before any reply is read, so the keys check that replies come back
        // one per request and in order.
        request("getIconInfo", path, "first");
        request("getIconInfo", path, "second");
        Map<String, Object> data = nextReplyData();
        assertEquals(path, data.get("filePath"));
        assertEquals("first", data.get("key"));
        decode(data.get("iconData"), "gif");
        assertEquals("second", nextReplyData().get("key"));
    }

    @Test
    public void pngFileGetsItsOwnImageAsPng() throws Exception {
        File file = folder.newFile("picture.PNG");
        // This is a 7 by 5 image under an upper-case extension. Getting 7 by 5 back shows that the
        // file's own image is sent rather than a system icon.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", file);
        request("getIconInfo", file.getPath(), "png");
        BufferedImage image = decode(nextReplyData().get("iconData"), "png");
        assertEquals(7, image.getWidth());
        assertEquals(5, image.getHeight());
    }

    @Test
    public void otherRequestGetsNoReplyAndMissingFileAReplyWithNoIcon() throws Exception {
        String path = folder.newFile("notes.txt").getPath();
        // An unknown request name gets no reply, so the first reply read must be the one for the
        // missing file.
        request("getIcon", path, "other");
        request("getIconInfo", new File(folder.getRoot(), "missing.txt").getPath(), "missing");
        request("getIconInfo", path, "good");
        Map<String, Object> data = nextReplyData();
        assertEquals("missing", data.get("key"));
        assertNull(data.get("iconData"));
        assertEquals("good", nextReplyData().get("key"));
    }
}
