/*
 * Line-based TCP client for talking to the cashier. run, called on a worker thread, connects to
 * the address given to the constructor, reads lines in a loop and hands each non-null line to the
 * OnMessageReceived listener. It closes the socket when the loop ends or fails. sendMessage is
 * called from other threads and writes one line through the writer that run sets up. Status moves
 * from Connecting to Connected to Closed.
 */
package newhotel.waitress.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import newhotel.waitress.main.MyApp;

public class TcpClient {
    /**
     * Overwritten by the constructor, the only one this class has.
     */
    String SERVERIP = "10.0.2.2";
    int SERVERPORT = 9001;
    PrintWriter out;
    BufferedReader in;
    private OnMessageReceived mMessageListener = null;
    private boolean mRun = false;
    private String serverMessage;
    TcpClientStatus status;

    public TcpClient(String ip,int port,OnMessageReceived listener) {
        SERVERIP = ip;
        SERVERPORT = port;

        mMessageListener = listener;

        status = TcpClientStatus.Connecting;
    }
    public TcpClientStatus getStatus()
    {
        return status;
    }

    public void setListener(OnMessageReceived newListener)
    {
        mMessageListener = newListener;
    }

    /**
     * Returns 1 after writing and flushing the line. Returns 0 when run has not yet created the
     * writer or the stream has reported an error, which callers treat as a broken connection.
     */
    public int sendMessage(String message) {
        int res = 0;
        if (out != null && !out.checkError()) {
            out.println(message);
            out.flush();
            Log.i("TCP Client", "C: Sent. " + message);
            res = 1;
        }
        return res;
    }

    /**
     * Only clears the flag. A read blocked in readLine continues until a line arrives or the
     * stream ends, and run closes the socket afterwards.
     */
    public void stopClient() {
        mRun = false;
        status = TcpClientStatus.Closed;
    }

    public void run() {
        mRun = true;

        try {
            InetAddress serverAddr = InetAddress.getByName(SERVERIP);

            status = TcpClientStatus.Connecting;

            Log.d("TCP Client", "C: Connecting...");

            MyApp.Instance.appendLog("Before creating socket TCP: " + SERVERIP + ":" + SERVERPORT);
            // Blocks until connected or throws. A failure here skips the inner finally and ends in
            // the outer catch with status still Connecting.
            Socket socket = new Socket(serverAddr, SERVERPORT);
            MyApp.Instance.appendLog("Creating socket TCP: " + SERVERIP + ":" + SERVERPORT);
            socket.setTcpNoDelay(true);



            try {
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);


                in = new BufferedReader(new InputStreamReader(socket
                        .getInputStream()));

                status = TcpClientStatus.Connected;
                Log.d("TCP Client", "C: Connected and waiting messages...");

                while (mRun) {
                    try {
                        // Returns null at end of stream: the cashier closed the connection, so the
                        // loop ends and the null is not passed to the listener.
                        serverMessage = in.readLine();
                        if (serverMessage == null)
                            stopClient();
                    }
                    catch (SocketException e)
                    {
                        MyApp.Instance.appendLog("Error Socket TCP: " + e);
                        stopClient();
                    }
                    if (serverMessage != null && mMessageListener != null) {

                        mMessageListener.messageReceived(serverMessage);
                    }
                    serverMessage = null;

                }

                Log.d("RESPONSE FROM SERVER", "S: Received Message: '" + serverMessage + "'");

            } catch (Exception e) {

                Log.e("TCP", "S: Error", e);
                MyApp.Instance.appendLog("Error TCP: " + e);
            } finally {
                socket.close();
            }

        } catch (Exception e) {

            Log.e("TCP", "C: Error", e);
            MyApp.Instance.appendLog("Error TCP: " + e);

        }

    }

    public interface OnMessageReceived {
        void messageReceived(String message);
    }

    public enum TcpClientStatus {Connected, Connecting, Closed}
}
