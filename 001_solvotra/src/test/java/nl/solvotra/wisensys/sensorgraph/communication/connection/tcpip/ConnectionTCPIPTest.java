package nl.solvotra.wisensys.sensorgraph.communication.connection.tcpip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import nl.solvotra.protocol.datalink.DataLinkMessage;

class ConnectionTCPIPTest {

    /**
     * Narrows each int to a byte, so frames can be written as plain hex literals.
     */
    private static byte[] frame(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            b[i] = (byte) bytes[i];
        return b;
    }

    /**
     * Reads exactly length bytes one at a time; the 5 s timeout makes a missing byte throw instead
     * of hanging, and an end of stream (-1) would show up as 0xFF.
     */
    private static byte[] read(Socket socket, int length) throws Exception {
        socket.setSoTimeout(5000);
        InputStream in = socket.getInputStream();
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
            b[i] = (byte) in.read();
        return b;
    }

    @Test
    void carriesFramesBothWaysAndReopensAfterClose() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 1 is enough since only one
        // connection waits at a time.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ConnectionTCPIP connection = new ConnectionTCPIP("127.0.0.1:" + server.getLocalPort());
            assertTrue(connection.open(false));

            try (Socket host = server.accept()) {
                // Out: every 0x10 in number, data and checksum is doubled.
                assertTrue(connection.transmitDataLinkPacket(new DataLinkMessage(1, 0x10, frame(0x10, 0x20))));
                // The checksum is the XOR of command, number and data: 0x01 ^ 0x10 ^ 0x10 ^ 0x20 =
                // 0x21. The three 0x10 bytes are each doubled, giving 11 bytes.
                assertArrayEquals(frame(0x10, 0x02, 0x01, 0x10, 0x10, 0x10, 0x10, 0x20, 0x21, 0x10, 0x03), read(host, 11));

                // In: a data packet with an escaped 0x10 is unescaped and acknowledged (64).
                host.getOutputStream().write(frame(0x10, 0x02, 0x01, 0x05, 0x10, 0x10, 0x42, 0x56, 0x10, 0x03));
                DataLinkMessage received = connection.receiveDataLinkPacket();
                assertEquals(1, received.getCommand());
                assertEquals(5, received.getPacketNumber());
                assertArrayEquals(frame(0x10, 0x42), received.getData());
                // The acknowledgement uses command 0x40 with the received packet number 5, and its
                // checksum is 0x40 ^ 0x05 = 0x45.
                assertArrayEquals(frame(0x10, 0x02, 0x40, 0x05, 0x45, 0x10, 0x03), read(host, 7));

                // In: the host's ACK comes back as a message of its own.
                host.getOutputStream().write(frame(0x10, 0x02, 0x40, 0x10, 0x10, 0x50, 0x10, 0x03));
                DataLinkMessage ack = connection.receiveDataLinkPacket();
                assertEquals(64, ack.getCommand());
                assertEquals(0x10, ack.getPacketNumber());

                // In: a packet with a wrong checksum is not taken, and the host's resend of it is.
                host.getOutputStream().write(frame(0x10, 0x02, 0x01, 0x06, 0x42, 0x00, 0x10, 0x03));
                // The right checksum would be 0x01 ^ 0x06 ^ 0x42 = 0x45, so 0x00 fails and
                // receiveDataLinkPacket returns null.
                assertNull(connection.receiveDataLinkPacket());
                host.getOutputStream().write(frame(0x10, 0x02, 0x01, 0x06, 0x42, 0x45, 0x10, 0x03));
                DataLinkMessage resent = connection.receiveDataLinkPacket();
                assertEquals(6, resent.getPacketNumber());
                assertArrayEquals(frame(0x42), resent.getData());
            }

            connection.close();
            // A second close on a closed connection is allowed and leaves it closed.
            connection.close();
            assertFalse(connection.isOpen());

            assertTrue(connection.open(false));
            try (Socket host = server.accept()) {
                // This message carries no data, so the frame holds only command 0x41 (65), number
                // 7 and checksum 0x41 ^ 0x07 = 0x46.
                connection.transmitDataLinkPacket(new DataLinkMessage(65, 7));
                assertArrayEquals(frame(0x10, 0x02, 0x41, 0x07, 0x46, 0x10, 0x03), read(host, 7));
            }
            connection.close();
        }
    }
}
