package com.android.motionelf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * A minimal adb wire-protocol client: connects to the adb daemon listening on a local TCP port,
 * opens a "shell:" stream and returns what the command printed. It does not sign the auth token,
 * so a daemon that asks for authorization refuses the connection with an IOException.
 */
public class SimpleAdb {
    private static final int A_CNXN = 0x4e584e43;
    private static final int A_AUTH = 0x48545541;
    private static final int A_OPEN = 0x4e45504f;
    private static final int A_OKAY = 0x59414b4f;
    private static final int A_WRTE = 0x45545257;
    private static final int A_CLSE = 0x45534c43;
    private static final int VERSION = 0x01000000;
    private static final int MAX_PAYLOAD = 4096;
    private static final int LOCAL_ID = 1;

    public String runCommand(int port, String command) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            // Reads time out after 5 s with SocketTimeoutException, so a silent daemon cannot
            // block the call for ever.
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Connects with protocol version and max payload. The identity "host::" is sent
            // null-terminated.
            send(out, A_CNXN, VERSION, MAX_PAYLOAD, "host::\0".getBytes(StandardCharsets.UTF_8));
            Message reply = read(in);
            // AUTH means the daemon wants its token signed, which this client cannot do.
            if (reply.command == A_AUTH) {
                throw new IOException("adb daemon asks for authorization");
            }
            if (reply.command != A_CNXN) {
                throw new IOException("unexpected adb reply " + Integer.toHexString(reply.command));
            }
            // Opens the stream with local id 1. The service string must be null-terminated.
            send(out, A_OPEN, LOCAL_ID, 0, ("shell:" + command + "\0").getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Each WRTE must be acknowledged with OKAY to the sender's id (arg0), or the daemon
            // sends no more. CLSE ends the output, and other replies such as the OKAY to OPEN are
            // skipped.
            while (true) {
                Message message = read(in);
                if (message.command == A_WRTE) {
                    output.write(message.data);
                    send(out, A_OKAY, LOCAL_ID, message.arg0, new byte[0]);
                } else if (message.command == A_CLSE) {
                    break;
                }
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void send(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        // Sum of the unsigned payload bytes, e.g. bytes 0x01 0xFF give 256. int addition wraps on
        // overflow.
        int checksum = 0;
        for (byte b : data) {
            checksum += b & 0xFF;
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        // Six little-endian ints: command, arg0, arg1, payload length, checksum, and the magic
        // ~command.
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(checksum).putInt(~command);
        out.write(header.array());
        out.write(data);
        out.flush();
    }

    private static Message read(DataInputStream in) throws IOException {
        byte[] headerBytes = new byte[24];
        in.readFully(headerBytes);
        ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
        Message message = new Message();
        message.command = header.getInt();
        message.arg0 = header.getInt();
        // arg1 is skipped. Checksum and magic are read past below and never checked.
        header.getInt();
        // The payload length from the header sizes the buffer as it stands.
        message.data = new byte[header.getInt()];
        in.readFully(message.data);
        return message;
    }

    private static class Message {
        int command;
        int arg0;
        byte[] data;
    }
}
