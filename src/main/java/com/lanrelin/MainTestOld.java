/*
 * Drives one ApliLogger from the main thread at DEBUG level with the in-memory dump enabled. It
 * writes 50000 rounds of one ICON_LOG line plus one line at each of DEBUG, NORMAL, BRIEF and
 * ERROR. Because the dump size is positive, every level call is also copied into the dump. No
 * FATAL is logged, so the dump is only trimmed and never written to a file.
 */
package com.lanrelin;

import com.lanrelin.aplilogger.ApliLogger;

public class MainTestOld
{
    public static void main( String[] arg ) throws Exception
    {
        ApliLogger l1 = new ApliLogger();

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

            // The value 1000 becomes a dump limit of 512000 bytes. Hourly naming is off, so the
            // default daily naming applies. "AIDA" is used for both the folder and the file name,
            // with 5 MB per file and 15 as the highest rotation number.
            l1.initializeLogger(ApliLogger.LoggerLevel.DEBUG,
                    1000,
                    false,
                    "C:\\Users\\sampleuser\\OneDrive - ExampleCorp\\Desktop\\", "AIDA", 5, 15);

            for (int i = 0; i < 50000; i++)
            {
                // ICON_LOG skips the level filter and the dump, so this line goes to the file
                // buffer exactly as given.
                l1.ICON_LOG("XDALALX",
                        "", false)
                ;

                // An empty subdirectory sends all four levels into the one buffer "AIDA/AIDA". At
                // DEBUG level, every level passes the filter.
                l1.DEBUG("Output: " + i,
                        "Input: " + i + " Thread1 " + request
                        , "");

                l1.NORMAL("Output: " + i,
                        "Input: " + i + " Thread1 " + request
                        , "");

                l1.BRIEF("Output: " + i,
                        "Input: " + i + " Thread1 " + request
                        , "");

                l1.ERROR("Output: " + i,
                        "Input: " + i + " Thread1 " + request
                        , "");
            }
        }
        System.out.print("DONE");
    }
}
