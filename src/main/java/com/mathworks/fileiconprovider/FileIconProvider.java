/*
 * Serves file icons over a message channel. A subscriber on one fixed channel receives requests,
 * and for each whose request field is "getIconInfo" it queues work on a single background thread.
 * That work looks up the file's entry, obtains its icon decoration, paints it into an image,
 * encodes the image as a base64 data URI and publishes an "iconInfo" reply on the same channel.
 * start must run first, since it sets the shared message service that every reply is published
 * through.
 */
package com.mathworks.fileiconprovider;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.mde.explorer.VirtualFileSystemInstance;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.util.DaemonThreadFactory;
import com.mathworks.util.Log;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.xml.bind.DatatypeConverter;

public class FileIconProvider {
    
    private static final String channelName = "/matlab/fileIconProviderChannel";
    private static MessageService messageService;
    
    private static final String getIconInfo = "getIconInfo";
    private static final String iconInfo = "iconInfo";
    
    /**
     * Read and written under the class lock in start and isStarted, so concurrent start calls
     * subscribe only once.
     */
    private static boolean serviceStarted = false;
    
    /**
     * A single-thread executor runs icon jobs one at a time in submission order, so replies go out
     * in the order requests arrived.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor(new DaemonThreadFactory(FileIconProvider.class.getName()));
    
    private static void startService() {
        
        messageService = MessageServiceFactory.getMessageService();
        messageService.subscribe(channelName, FileIconProvider.getSubscriber());
        
        serviceStarted = true;
    
    }
    
    /**
     * Invoked when the connector starts; repeat calls do nothing once the flag is set.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static synchronized void start() {
        if (!FileIconProvider.isStarted()) {
            startService();
            serviceStarted = true;
        }
    }
    
    private static synchronized boolean isStarted() {
        return FileIconProvider.serviceStarted;
    }
    
    private static Subscriber getSubscriber() {
        return new Subscriber() {
            @Override
            public void handle(final Message receivedMessage) {
                Map<String, Object> eventData = FileIconProvider.getData(receivedMessage);
                String request = (String) eventData.get("request");
                // Requests other than "getIconInfo" are ignored, and the rendering is handed to
                // the executor so the message handler returns without waiting on it.
                if (request.equals(getIconInfo)) {
                   final String path = (String) eventData.get("filePath");
                   final String key = (String) eventData.get("key");
                   executorService.submit(new Runnable() {
                       @Override
                       public void run() {
                          sendIconData(path, key);
                       }
                   });

                }
            }
        };
    }
    
    private static Map<String, Object> getData(Message receivedMessage) {
        return (Map<String, Object>) receivedMessage.getData();
    }
    
    private static void sendIconData(String path, String key) {
        Path filePath = Paths.get(path);
        FileLocation location = new FileLocation(filePath.toFile());
        try {
            FileSystemEntry fileSystemEntry = VirtualFileSystemInstance.getInstance().getEntry(location);
            Icon icon = (Icon) UiFileSystemUtils.getDecorationSynchronously(fileSystemEntry, CoreFileDecoration.ICON,
                     ExplorerExtensionRegistry.getInstance());
            BufferedImage img = getBufferedImage(icon);
            // The format follows the icon's string form; for example, a toString of "Folder.PNG"
            // lowercases to end in ".png" and gives "png", while anything else, including no
            // extension, gives "gif".
            String gifOrPng = icon.toString().toLowerCase().endsWith(".png") ? "png" : "gif";
            String imageUri = convertImageToDataUri(img, gifOrPng);
            // The key from the request is sent back unchanged, so the reply can be paired with the
            // request that asked for it.
            FileIconData fileIconData = new FileIconData(path, imageUri, key);
            FileIconProviderMessage response = new FileIconProviderMessage(iconInfo, fileIconData);
            messageService.publish(channelName, response);
        }
        catch (IOException ex) {
            // Logged, and answered with no icon data so the client waiting on its key is not left waiting.
            Log.logException(ex);
            messageService.publish(channelName, new FileIconProviderMessage(iconInfo, new FileIconData(path, null, key)));
        }
    }
    
    
    private static BufferedImage getBufferedImage(Icon icon) {
        // ARGB keeps the icon's transparency, and the image takes the icon's own width and height.
        BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.createGraphics();
        // A null component is passed because the icon is painted straight onto the image's
        // graphics.
        icon.paintIcon(null, g, 0,0);
        g.dispose();
        return bufferedImage;
    }
    
    private static String convertImageToDataUri(BufferedImage image, String gifOrPng) {

        byte[] bytes = getBytesFrom(image, gifOrPng);
        // For "png" the result reads "data:image/png;base64," followed by the encoded bytes.
        String dataUriPrefix = "data:image/" + gifOrPng + ";base64,";

        return dataUriPrefix + DatatypeConverter.printBase64Binary(bytes);

    }

    private static byte[] getBytesFrom(BufferedImage bufferedImage, String gifOrPng) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            // A write failure is logged rather than thrown, and the bytes written so far are
            // returned, possibly none, so the caller still builds a URI.
            ImageIO.write(bufferedImage, gifOrPng, byteArrayOutputStream);
        } catch (IOException e) {
            Log.logException(e);
        }

        return byteArrayOutputStream.toByteArray();

    }
    
    /**
     * The reply envelope: identifier names the reply type, here always "iconInfo", and data holds
     * the payload.
     */
    private static class FileIconProviderMessage {
        private String identifier;
        private Object data;
        
        public FileIconProviderMessage(String identifier, Object data) {
            this.identifier = identifier;
            this.data = data;
        }
    }
    
    /**
     * iconData holds the data URI, or null when the lookup failed with an IOException.
     */
    private static class FileIconData {
        String filePath;
        String iconData;
        String key;
        
        public FileIconData(String filePath, String iconData, String key) {
            this.filePath = filePath;
            this.iconData = iconData;
            this.key = key;
        }
    }
    
}
