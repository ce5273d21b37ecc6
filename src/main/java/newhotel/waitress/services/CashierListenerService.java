/*
 * Keeps the app's table data in step with the cashier over TCP. onStartCommand launches
 * innerConnectTask, which opens a TcpClient to the address held in app.tcpClient and reads on its
 * own thread, and a TableThread that polls the cashier every five seconds. Each line the cashier
 * sends is handed to the main thread through publishProgress, split into a meta word and a JSON
 * payload, and dispatched by ProcessMessage. Table payloads update the taken state of stored
 * tables through the shared DBManager. The polling thread and the connect task share
 * tableTcpClient and tableConnectTask, which are replaced whenever a send fails.
 */
package newhotel.waitress.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import newhotel.waitress.dbmanager.DBManager;
import newhotel.waitress.main.MyApp;
import newhotel.waitress.models.Table;
import newhotel.waitress.utils.TcpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierListenerService extends Service {

    /**
     * Set by innerConnectTask.doInBackground and replaced on each reconnect. TableThread reads it
     * for every send, so it names the newest client once that task has run.
     */
    private TcpClient tableTcpClient;
    private TcpClient ticketTcpClient;
    innerConnectTask tableConnectTask;
    innerConnectTask ticketConnectTask;

    DBManager manager;

    MyApp app;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        app = (MyApp) getApplication();
        manager = app.manager;


    }

    /**
     * Each call starts another connect task and another polling thread, so repeated start requests
     * leave several connections and loops running side by side.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        tableConnectTask = new innerConnectTask();
        tableConnectTask.execute((String) null);
        TableThread tt = new TableThread();
        tt.start();
        // Asks the system to recreate the service after it is killed, without promising that
        // onStartCommand is delivered again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Builds and starts a fresh TcpClient in the background. A new task is created for every
     * reconnect because an AsyncTask can execute only once.
     */
    public class innerConnectTask extends AsyncTask<String, String, TcpClient> {

        @Override
        protected TcpClient doInBackground(String... message) {
            // Connects to the current cashier; each line it sends goes to onProgressUpdate.
            final TcpClient client = new TcpClient(app.tcpClient.ip, app.tcpClient.port, new TcpClient.OnMessageReceived() {
                @Override
                public void messageReceived(String line) {
                    publishProgress(line);
                }
            });
            // Publishing the client before its read loop starts lets TableThread send through it
            // as soon as its writer exists. Until then sendMessage returns 0.
            tableTcpClient = client;
            // The client reads on a thread of its own, so the AsyncTask executor stays free.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.run();
                }
            }).start();
            return client;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // messages arrive as "meta!payload"
            String[] s = values[0].split("s*!s*\\s*");
            // Runs on the main thread, so the database updates in ProcessTables happen there too.
            // A JSON error is printed and the line is dropped.
            try {
                ProcessMessage(s[0], s[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //response received from server
            Log.e("TCP Client Cashier Listener Service", "C: " + s[0]);
        }
    }

    /**
     * Routes a payload by its meta word: table goes to ProcessTables, ticket goes to
     * ProcessTicket, and any other word is ignored. The comparison is exact and case-sensitive.
     */
    public void ProcessMessage(String meta, String message) throws JSONException {
        if (meta.equals("table")) {
            ProcessTables(message);
        } else if (meta.equals("ticket")) {
            ProcessTicket(message);
        }
    }

    /**
     * Expects a JSON array of objects with integer id and taken fields. For example,
     * [{"id":3,"taken":1}] looks up table 3 and stores taken 1 unless the returned table reports
     * IsNew. Rows are saved one by one, so an exception partway through keeps the rows already
     * written and skips the rest.
     */
    public void ProcessTables(String tables) throws JSONException {
        try {
            JSONArray jsonArr = new JSONArray(tables);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                Table t = manager.GetTableById(jsonObj.getInt("id"));
                if (!t.IsNew()) {
                    t.Taken = jsonObj.getInt("taken");
                    manager.UpdateById(t);
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public void ProcessTicket(String tickets) throws JSONException {

    }

    private class TicketPayedThread extends Thread {
        public void run() {
            super.run();

            String ticket_message = "payed";
            while (true) {
                if (ticketTcpClient == null) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (ticketTcpClient.sendMessage(ticket_message) == 0) {
                    synchronized (ticketTcpClient) {
                        try {
                            ticketTcpClient.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ticketConnectTask.cancel(true);
                    ticketTcpClient.stopClient();
                    ticketConnectTask = new innerConnectTask();
                    ticketConnectTask.execute((String) null);
                }
            }
        }

    }

    /**
     * Every five seconds sends a table request and then the payed message over tableTcpClient. A
     * send that returns 0 means the writer is missing or in error, so the thread waits up to a
     * second, cancels the connect task, stops the client and starts a new connect task.
     */
    private class TableThread extends Thread {

        public void run() {
            super.run();

            String tableMessage = "table!";
            String ticket_message = "payed";
            while (true) {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (tableTcpClient.sendMessage(tableMessage) == 0) {
                    synchronized (tableTcpClient) {
                        try {
                            // Acts as a one-second pause before reconnecting. The wait ends on
                            // timeout unless another thread notifies this client.
                            tableTcpClient.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    tableConnectTask.cancel(true);
                    tableTcpClient.stopClient();
                    tableConnectTask = new innerConnectTask();
                    tableConnectTask.execute((String) null);
                }


                if (tableTcpClient.sendMessage(ticket_message) == 0) {
                    synchronized (tableTcpClient) {
                        try {
                            tableTcpClient.wait(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    tableConnectTask.cancel(true);
                    tableTcpClient.stopClient();
                    tableConnectTask = new innerConnectTask();
                    tableConnectTask.execute((String) null);
                }

            }
        }
    }
}
