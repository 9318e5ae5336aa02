package RenleRen;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs against the tftpd-hpa that .ci/run starts (TFTP_PORT, TFTP_ROOT). */
class TftpClientTest {
    @Test
    void downloadUploadAndServerError(@TempDir Path dir) throws Exception
    {
        List<String> events = new ArrayList<>();
        // Events are kept in order so the whole list can be compared below.
        TftpClient client = new TftpClient(new TftpListener()
        {
            public void started(int operation) { events.add("started " + operation); }
            public void dataTransferred(int operation, int totalBytes, int pcComplete, byte[] data)
            {
                events.add("data " + operation + " " + totalBytes);
            }
            public void completed(int operation) { events.add("completed " + operation); }
            public void error(int code, String message) { events.add("error " + code); }
        }, null);
        client.setRemoteName("127.0.0.1");

        // A peer that sends the first block of a download and answers its ACK with an error
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> {
                try
                {
                    // Large enough for the request and for any ACK.
                    DatagramPacket p = new DatagramPacket(new byte[600], 600);
                    peer.receive(p);
                    // 4 header bytes plus 512 data bytes make a full block, so the client must ACK
                    // it and wait for more.
                    byte[] block = new byte[516];
                    // Opcode 3 (DATA) and block 1, each a 2-byte big-endian field.
                    block[1] = 3;
                    block[3] = 1;
                    peer.send(new DatagramPacket(block, block.length, p.getSocketAddress()));
                    peer.receive(p);
                    // Opcode 5 (ERROR), error code 3, then the message and its terminating zero.
                    byte[] error = {0, 5, 0, 3, 'D', 'i', 's', 'k', ' ', 'f', 'u', 'l', 'l', 0};
                    peer.send(new DatagramPacket(error, error.length, p.getSocketAddress()));
                }
                catch (IOException e)
                {
                }
            }).start();
            // The peer's port goes to setTimeout, as TFTP_PORT does below.
            client.setTimeout(peer.getLocalPort());
            client.setRemoteFile("any.bin");
            client.setLocalFile(dir.resolve("any.bin").toString());
            // A server error surfaces as DnsFormatException, whose message carries the server's
            // code and text.
            assertEquals("Server error. [3] Disk full.", assertThrows(DnsFormatException.class, client::download).getMessage());
        }

        // A peer that answers each request late with one short block: with no resends the client
        // still waits for it; a local file that can't be written fails, and the client is idle.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> {
                try
                {
                    DatagramPacket p = new DatagramPacket(new byte[600], 600);
                    // Two rounds: one for late.bin and one for /dev/full.
                    for (int i = 0; i < 2; i++)
                    {
                        peer.receive(p);
                        Thread.sleep(300);
                        // 3 data bytes, fewer than 512, so block 1 ends the transfer.
                        byte[] block = {0, 3, 0, 1, 'a', 'b', 'c'};
                        peer.send(new DatagramPacket(block, block.length, p.getSocketAddress()));
                        peer.receive(p);
                    }
                }
                catch (IOException | InterruptedException e)
                {
                }
            }).start();
            client.setTimeout(peer.getLocalPort());
            client.setRetryLimit(0);
            client.setLocalFile(dir.resolve("late.bin").toString());
            client.download();
            assertEquals("abc", Files.readString(dir.resolve("late.bin")));
            // /dev/full refuses every write with "no space left".
            client.setLocalFile("/dev/full");
            assertEquals(128, assertThrows(DnsFormatException.class, client::download).getCode());
            // After a failure the client must be idle again, so the same client can be reused.
            assertTrue(client.isIdle());
            // Resends are restored for the real server.
            client.setRetryLimit(3);
        }
        // From here on, events hold only the real server's transfers.
        events.clear();

        String port = System.getenv("TFTP_PORT");
        assumeTrue(port != null, "TFTP_PORT is not set: no TFTP server to test against");
        Path root = Path.of(System.getenv("TFTP_ROOT"));
        Random random = new Random(7);
        byte[] several = new byte[1300], exact = new byte[1024];
        random.nextBytes(several);
        random.nextBytes(exact);
        Files.write(root.resolve("several.bin"), several);
        Files.write(root.resolve("exact.bin"), exact);
        client.setTimeout(Integer.parseInt(port));

        client.setRemoteFile("several.bin");
        client.setLocalFile(dir.resolve("several.bin").toString());
        client.download();
        assertArrayEquals(several, Files.readAllBytes(dir.resolve("several.bin")));
        // 1300 bytes arrive as 512 + 512 + 276. Progress is reported at 0 and then at each running
        // total.
        assertEquals(List.of("started 1", "data 1 0", "data 1 512", "data 1 1024", "data 1 1300", "completed 1"),
                events);

        // 1024 is an exact multiple of 512, so the transfer has to end with an empty block.
        client.setRemoteFile("exact.bin");
        client.setLocalFile(dir.resolve("exact.bin").toString());
        client.download();
        assertArrayEquals(exact, Files.readAllBytes(dir.resolve("exact.bin")));

        client.setRemoteFile("uploaded.bin");
        client.setLocalFile(dir.resolve("several.bin").toString());
        client.upload();
        // Uploads the file downloaded above and compares it with what landed in TFTP_ROOT.
        assertArrayEquals(several, Files.readAllBytes(root.resolve("uploaded.bin")));

        client.setRemoteFile("missing.bin");
        client.setLocalFile(dir.resolve("missing.bin").toString());
        DnsFormatException e = assertThrows(DnsFormatException.class, client::download);
        // The client's code differs from the server's error code 1, which appears only in the
        // message.
        assertEquals(124, e.getCode());
        assertEquals("Server error. [1] File not found.", e.getMessage());
        assertTrue(client.isIdle());
    }
}
