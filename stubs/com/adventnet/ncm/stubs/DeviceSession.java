package com.adventnet.ncm.stubs;

import com.adventnet.ncm.util.NCMServerUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for the CLI session to a network device. Each device is a folder named by its
 * resource id under the folder of the system property ncm.devices.dir (default
 * &lt;ncm.home&gt;/devices); each command is answered with the text of the file named as the
 * command ('/' written as '_'). A device without a folder cannot be reached and a command without
 * a file gets no answer, both as an IOException. Each command sent is logged with its device.
 */
public class DeviceSession {

    private static final Logger LOGGER = Logger.getLogger(DeviceSession.class.getName());

    private final Path folder;

    private DeviceSession(Path folder) {
        this.folder = folder;
    }

    public static DeviceSession open(Long resourceId) throws IOException {
        String devicesDir = System.getProperty("ncm.devices.dir", Paths.get(NCMServerUtil.SERVER_HOME, "devices").toString());
        Path folder = Paths.get(devicesDir, String.valueOf(resourceId));
        if (!Files.isDirectory(folder)) {
            throw new IOException("Device " + resourceId + " is not reachable");
        }
        return new DeviceSession(folder);
    }

    public String send(String command) throws IOException {
        LOGGER.log(Level.INFO, "Device {0} sent: {1}", new Object[]{folder.getFileName(), command});
        Path answer = folder.resolve(command.trim().replace('/', '_'));
        if (!Files.isRegularFile(answer)) {
            throw new IOException("Timed out waiting for the device's answer to: " + command);
        }
        return Files.readString(answer);
    }
}
