/*
 * Runs a logcat process with an error-level filter spec and copies each output line into a fixed
 * file on external storage. It is meant to run on its own thread through Runnable and ends when
 * the process output ends or any IOException occurs.
 */
package com.tellalin.fe.test;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class StoreLogcat implements Runnable{
    private String LOG_FILE = "/sdcard/fieldapp.log";
    BufferedWriter bufferedWriter;

    @Override
    public void run() {
        try {
            File file = new File(LOG_FILE);
            if (file.exists() || file.createNewFile()) {
                // FileWriter without the append flag truncates, so each run starts the file empty.
                bufferedWriter = new BufferedWriter(new FileWriter(LOG_FILE));
                Process process = Runtime.getRuntime().exec("logcat com.motobeans.productions.tellalin:E ");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    bufferedWriter.write(line);
                    bufferedWriter.newLine();
                    // Flushing every line keeps the file current while readLine blocks waiting for
                    // more output.
                    bufferedWriter.flush();
                }
            }
        } catch (IOException e) {
        }
    }
}
