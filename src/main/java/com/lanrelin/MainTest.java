/*
 * Runs a logging load from one background thread. The thread sets up an ApliLogger with hourly and
 * daily file naming and a server ID. It then writes 5000 rounds of one ICON_LOG line plus four
 * ERROR lines, each ERROR line going to a different subdirectory. Every ERROR line carries a fixed
 * JSON request as its input data, so entries are large enough for size rotation to show. The main
 * thread only starts the worker and prints DONE; the logger's timer thread writes the files later.
 */
package com.lanrelin;

import com.lanrelin.aplilogger.ApliLogger;

public class MainTest
{

    public static void main( String[] arg ) throws Exception
    {
        // The loop body runs once, so exactly one worker thread is started.
        for (int z = 0; z < 1; z++)
        {

            String request = "{" +
                    "\"messageType\":0," +
                    "\"sendMessageBody\":{" +
                    "\"channelGatewayID\":1564735527101094," +
                    "\"messageType\":1," +
                    "\"recipient\":\"15550100000\"," +
                    "\"contentText\":\"<b>Hello World!</b><i>Hello World!</i><code>Hello World!</code><pre>Hello World!</pre>\"," +
                    "\"contentTextEncoding\":\"UTF-8\"," +
                    "\"viber\":{" +
                    "\"contentTemplate\":\"contentTemplate\"" +
                    "}," +
                    "\"telegram\":{" +
                    "\"contentTemplate\":\"contentTemplate\"" +
                    "}," +
                    "\"whatsapp\":{" +
                    "\"contentTemplate\":\"contentTemplate\"" +
                    "}," +
                    "\"email\":{" +
                    "\"subject\":\"Test Here\"," +
                    "\"cc\":\"\"," +
                    "\"bcc\":\"\"" +
                    "}," +
                    "\"sms\":{" +
                    "\"sender\":\"ExampleSender\"," +
                    "\"subject\":\"Test SMS\"," +
                    "\"validityPeriod\":\"validityPeriod\"" +
                    "}," +
                    "\"push\":{" +
                    "\"contentTemplate\":\"contentTemplate\"" +
                    "}" +
                    "}" +
                    "}";

            // The logger is created inside the thread, so each worker started here owns its own
            // buffers and flush timer.
            new Thread(() ->
            {
                ApliLogger l2 = new ApliLogger();
                // Type 2 enables both hourly and daily names. 5 is the per-file limit in megabytes
                // and 10 the highest rotation number. The last four arguments are the extension,
                // file name, folder (application) name and server ID.
                l2.initializeLogger(2, "C:\\Users\\exampleuser\\Desktop\\LogTest\\",
                        5,
                        10,
                        "log", "FileName", "Directory", "ServerID");

                for (int i = 0; i < 5000; i++)
                {
                    // With no subdirectory and no timestamp, the text goes unchanged into the
                    // buffer keyed "Directory/FileName".
                    l2.ICON_LOG("Output: " + i,
                        ""
                    , false)
                    ;

                    // The third argument selects a subdirectory under "Directory", and each
                    // distinct value gets its own buffer and file. ERROR's ordinal 1 passes the
                    // default level 2.
                    l2.ERROR("Output: " + i,
                    "Input: " + i + " Thread2 " + request
                , "Subdirectory")
                    ;

                    l2.ERROR("Output: " + i,
                    "Input: " + i + " Thread2 "+ request
                , "REQ2")
                    ;

                    l2.ERROR("Output: " + i,
                    "Input: " + i + " Thread2 "+ request
                , "REQ3")
                    ;

                    l2.ERROR("Output: " + i,
                    "Input: " + i + " Thread2 "+ request
                    , "REQ4")
            ;

                    }
                    }).start();
        }
        // Printed right after the thread is started, not when its logging ends.
        System.out.print("DONE");
    }
}
