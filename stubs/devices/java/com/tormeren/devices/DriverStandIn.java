/*
 * Stand-in for the motionelf_server driver daemon that DriverSocketManager talks to over TCP on
 * this machine (the real one runs as root or over adb and injects touches). It listens on
 * 127.0.0.1 at a free port (the app finds it through the "motionelf.driver.port" setting),
 * announces its version and the foreground package in an 80-byte frame, keeps every 33-byte
 * command frame it receives, and sends the 8-byte key and mouse frames the driver reports.
 */
package com.tormeren.devices;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DriverStandIn {
    private final ServerSocket server;
    private final int version;
    private final String foregroundPackage;
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private volatile Socket client;

    public DriverStandIn(int version, String foregroundPackage) throws IOException {
        this.version = version;
        this.foregroundPackage = foregroundPackage;
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(this::serve, "driver-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Every command frame received, in order. */
    public List<byte[]> received() {
        return received;
    }

    public boolean connected() {
        return client != null;
    }

    private void serve() {
        try {
            Socket socket = server.accept();
            client = socket;
            send(versionFrame());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] frame = new byte[33];
                in.readFully(frame);
                received.add(frame);
            }
        } catch (IOException closed) {
            // the app or the test closed the link
        }
    }

    /** Low nibble 4: version in bytes 8 (low) and 12 (high); byte 13 = 102: package name follows. */
    private byte[] versionFrame() {
        byte[] frame = new byte[80];
        frame[0] = 0x04;
        frame[8] = (byte) (version & 0xFF);
        frame[12] = (byte) ((version >> 8) & 0xFF);
        byte[] name = foregroundPackage.getBytes(StandardCharsets.UTF_8);
        frame[13] = 102;
        frame[14] = (byte) name.length;
        System.arraycopy(name, 0, frame, 15, name.length);
        return frame;
    }

    /** A key event: low nibble 6, key code, and byte 3 = 2 when it comes from a keyboard/mouse. */
    public void sendKey(int keyCode, boolean keyboardMouse) throws IOException {
        byte[] frame = new byte[8];
        frame[0] = 0x06;
        frame[1] = (byte) keyCode;
        frame[3] = (byte) (keyboardMouse ? 2 : 0);
        send(frame);
    }

    /** A mouse event: byte 0 = 8, button, 16-bit x and y over the screen (0..65535), touch flag. */
    public void sendMouse(int button, float x, float y, boolean touching) throws IOException {
        int rawX = Math.round(x * 65535);
        int rawY = Math.round(y * 65535);
        byte[] frame = new byte[8];
        frame[0] = 0x08;
        frame[1] = (byte) button;
        frame[2] = (byte) rawX;
        frame[3] = (byte) (rawX >> 8);
        frame[4] = (byte) rawY;
        frame[5] = (byte) (rawY >> 8);
        frame[6] = (byte) (touching ? 1 : 0);
        send(frame);
    }

    private synchronized void send(byte[] frame) throws IOException {
        OutputStream out = client.getOutputStream();
        out.write(frame);
        out.flush();
        try {
            // one read per frame on the app's side
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void close() throws IOException {
        server.close();
        if (client != null) {
            client.close();
        }
    }
}
