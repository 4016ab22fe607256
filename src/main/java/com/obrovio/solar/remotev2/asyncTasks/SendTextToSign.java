/*
 * Writes two lists of values to a controller over the shared socket in Constants.btSocket on a
 * background thread, and reports whether the controller answered with "OK". The single input
 * string holds two groups separated by "#", and each group is a ";"-separated list. Before those
 * values it writes "AT+AST=0", reads one reply and then writes Constants.getTime(). Any exception
 * ends the task with false, including a missing second group.
 */
package com.obrovio.solar.remotev2.asyncTasks;

import android.os.AsyncTask;

import com.obrovio.solar.remotev2.models.Constants;

import java.io.InputStream;
import java.io.OutputStream;

public class SendTextToSign extends AsyncTask<String, Void, Boolean> {

    private String TAG = "SendTextToSign";
    private OutputStream controllerOutputStream;
    private InputStream controllerInputStream;
    byte[] buffer = new byte[1024];
    String readMessage;
    int bytes;

    @Override
    protected Boolean doInBackground(String... metrics) {
        try {

            controllerOutputStream = Constants.btSocket.getOutputStream();
            controllerInputStream = Constants.btSocket.getInputStream();
            controllerOutputStream.write("AT+AST=0".getBytes());
            Thread.sleep(20);
            // This first reply is stored but not checked. Only the final read decides the result.
            bytes = controllerInputStream.read(buffer);
            readMessage = new String(buffer, 0, bytes);
            StringBuilder cmd = new StringBuilder();
            cmd.append(Constants.getTime());
            controllerOutputStream.write(cmd.toString().getBytes());
            // With input "1200;1500#30;45" the loops write "R,1200\n", "R,1500\n", "P,30\n" and
            // "P,45\n" in that order. Each line is flushed and followed by a 20 ms pause.
            String[] splited = metrics[0].split("#");
            String[] rpm = splited[0].split(";");

            for (String s : rpm) {
                cmd.setLength(0);
                cmd.append("R,").append(s).append("\n");
                controllerOutputStream.write(cmd.toString().getBytes());
                controllerOutputStream.flush();
                Thread.sleep(20);
            }

            String[] currentSpeed = splited[1].split(";");
            for (String c : currentSpeed) {
                cmd.setLength(0);
                cmd.append("P,").append(c).append("\n");
                controllerOutputStream.write(cmd.toString().getBytes());
                controllerOutputStream.flush();
                Thread.sleep(20);
            }
            // A single read after all the lines decides the result. The answer is true only if the
            // chunk returned by that read contains "OK".
            bytes = controllerInputStream.read(buffer);
            readMessage = new String(buffer, 0, bytes);
            return readMessage.contains("OK");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }
}
