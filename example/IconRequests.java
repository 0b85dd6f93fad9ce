// Plays the host and a web client: starts the plug-in as the connector would, then asks it for each file's icon.
import com.mathworks.fileiconprovider.FileIconProvider;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class IconRequests {
    private static final String channelName = "/matlab/fileIconProviderChannel";

    public static void main(String[] args) throws InterruptedException {
        FileIconProvider.start();
        MessageService messageService = MessageServiceFactory.getMessageService();
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        // Replies arrive through this callback, so they go onto a blocking queue that the main
        // thread can wait on.
        messageService.clientSubscribe(channelName, message -> replies.add(message.getData()));
        for (String path : args) {
            // The path doubles as the key, which a reply echoes so that it can be matched to its
            // file.
            messageService.clientPublish(channelName, Map.of("request", "getIconInfo", "filePath", path, "key", path));
            // Waits at most five seconds per file, then prints the reply data or a no-reply notice
            // and moves on to the next path.
            Object reply = replies.poll(5, TimeUnit.SECONDS);
            System.out.println(reply == null ? "no reply for " + path : reply);
        }
    }
}
