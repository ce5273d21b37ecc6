/*
 * Removes stale users from local storage in the background. onCreate starts one GCThread that,
 * once a minute, loads every user through the shared DBManager. It deletes each one, apart from
 * the current user, whose last modification is more than ten minutes old.
 */
package newhotel.waitress.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import newhotel.waitress.dbmanager.DBManager;
import newhotel.waitress.main.MyApp;
import newhotel.waitress.models.User;
import newhotel.waitress.utils.MyDateTime;

public class UserGarbageCollector extends Service {
    DBManager manager;
    MyApp app;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (MyApp) getApplication();
        manager = app.manager;
        GCThread td = new GCThread();
        td.start();
    }

    private class GCThread extends Thread {
        public void run() {
            super.run();
            List<User> users;
            MyDateTime now;
            while(true)
            {
                try {
                    // If loading fails, nobody is deleted this round and the loop still sleeps.
                    users = manager.GetAllUsers();
                } catch (Exception e) {
                    users = Collections.emptyList();
                }
                now = new MyDateTime();
                // 60000 * 10 is 600000 ms, so a user last modified 11 minutes ago (660000 ms) is
                // deleted and one modified exactly 10 minutes ago is kept. The current user is
                // read on every pass, so a change of user takes effect at the next sweep.
                for (User user : users)
                    if (user.Id != app.getCurrentUser().Id)
                        if (now.GetMiliseconds() - user.LastModified.GetMiliseconds() > 60000 * 10)
                        {
                            Log.e("Deleting user", user.Description);
                            manager.Delete(user);
                        }
                try {
                    sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
