/*
 * Exchanges one UDP request and reply over a static socket shared by all callers. init must run
 * first to open the socket on a free local port. trans then drops at most one stale datagram,
 * sends len[0] bytes of buf to ip:port and reads the reply back into buf, updating len[0]. Each
 * step reports failure as false.
 */
package com.valdevio.tcont.comm;

import com.valdevio.tcont.conv;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class cComm {

    static DatagramSocket sock;
    static InetAddress address;

    public static boolean init() {
        try {
            sock = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Resolves ip on each call; an unresolvable host returns false without sending.
     */
    private static boolean send(byte[] buf, int[] len, String ip, int port) {
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {

            return false;
        }
        DatagramPacket p = new DatagramPacket(buf, len[0], address, port);
        try {
            sock.send(p);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Waits 1 ms and discards one queued datagram so a late earlier reply is not taken as this
     * request's answer.
     */
    private static void clearRec() {
        byte[] b = new byte[2000];
        DatagramPacket rPacket = new DatagramPacket(b, b.length);
        try {
            sock.setSoTimeout(1);
            sock.receive(rPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 300 ms; a timeout is an IOException, so it returns false, as do an empty reply and one
     * longer than buf.
     */
    private static boolean rec(byte[] buf, int[] len) {
        byte[] b = new byte[2000];
        DatagramPacket rPacket = new DatagramPacket(b, b.length);
        try {
            sock.setSoTimeout(300);
            sock.receive(rPacket);
            len[0] = rPacket.getLength();
            if (len[0] > buf.length) {
                len[0] = 0;
                return false;
            }
            if (len[0] != 0) {
                conv.arrayCopy(b, 0, buf, 0, len[0]);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static boolean trans(byte[] buf, int[] len, String ip, int port) {
        clearRec();
        return send(buf, len, ip, port) && rec(buf, len);
    }

}
