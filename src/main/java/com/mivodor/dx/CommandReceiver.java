/*
 * Receives command broadcasts and routes each serialized command to the part of the app that acts
 * on it. Display commands (text, image, menu, input) open NotificationActivity. An execute command
 * is unpacked into items that are run or dropped depending on priority and whether the phone is
 * idle, and a single CommandURI is handled directly. handleCommandURI maps each URI type to
 * telephony calls, a close broadcast, an HTTP fetch broadcast, AudioPlayService or
 * AudioStreamService. sendCommandURI lets other code feed a URI back through the same path.
 */
package com.mivodor.dx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.mivodor.libs.ipps.CiscoIPExecuteItem;
import com.mivodor.libs.ipps.CiscoIPPSCommand;
import com.mivodor.libs.ipps.CiscoIPPhoneExecute;
import com.mivodor.libs.ipps.CiscoIPPhoneImageFile;
import com.mivodor.libs.ipps.CiscoIPPhoneInput;
import com.mivodor.libs.ipps.CiscoIPPhoneMenu;
import com.mivodor.libs.ipps.CiscoIPPhoneText;
import com.mivodor.libs.ipps.CommandDial;
import com.mivodor.libs.ipps.CommandHttp;
import com.mivodor.libs.ipps.CommandInit;
import com.mivodor.libs.ipps.CommandKey;
import com.mivodor.libs.ipps.CommandPlay;
import com.mivodor.libs.ipps.CommandSoftKey;
import com.mivodor.libs.ipps.CommandStreaming;
import com.mivodor.libs.ipps.CommandURI;

import java.io.Serializable;

public class CommandReceiver extends BroadcastReceiver {
    public CommandReceiver() {
    }

    /**
     * Action for command broadcasts; the command travels as a Serializable under COMMAND_EXTRA.
     */
    public static final String BROADCAST_COMMAND = "com.mivodor.dx.COMMAND";
    public static final String COMMAND_EXTRA = "CommandExtra";

    /**
     * Action this receiver sends for HTTP commands, with the extras "URL" and "parse"; it never
     * handles this action itself.
     */
    public static final String BROADCAST_HTTP_FETCH = "com.mivodor.dx.FETCH";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set the telephony manager handle (for Call Commands)
        Telephony.getInstance().init(context);

        Log.i("CommandReceiver", "action: " + intent.getAction());
        // Only BROADCAST_COMMAND is acted on; any other action is logged and ignored.
        if(intent.getAction().equals(BROADCAST_COMMAND)){
            Bundle extras = intent.getExtras();

            // Get the serialized command
            Serializable command = extras.getSerializable(COMMAND_EXTRA);
            // A broadcast without the command extra does nothing.
            if(command != null) {
                 Log.i("CommandReceiver", "command: "+command.toString());
                // The four display types share one screen, which is handed the whole command to
                // render.
                if (command instanceof CiscoIPPhoneText ||
                    command instanceof CiscoIPPhoneImageFile ||
                    command instanceof CiscoIPPhoneMenu ||
                    command instanceof CiscoIPPhoneInput)
                {
                    showNotification(context, (CiscoIPPSCommand) command);
                }
                else if (command instanceof CiscoIPPhoneExecute) {
                    CiscoIPPhoneExecute executeCmd = (CiscoIPPhoneExecute) command;
                    // Items run in collection order, and each is decided on its own.
                    for (CiscoIPExecuteItem executeItem : executeCmd.getExecuteItemCollection()) {
                        Log.i("CommandReceiver", "ExecuteItem: " + executeItem.commandURI.toString() +
                                " - " + executeItem.getURL() + ", " + executeItem.getPriority());

                        // Check BusyDetect, regardless of priority
                        Telephony.getInstance().init(context);
                        // A BusyDetect item is dropped whenever the phone is not idle, even when
                        // it is marked to execute immediately.
                        if (executeItem.BusyDetect && !Telephony.getInstance().isPhoneIdle()) {
                            Log.i("CommandReceiver", "Busy, ignoring executeItem: " + executeItem.commandURI.toString() + " - " +
                                    executeItem.getURL() + ", " + executeItem.getPriority());
                            continue;
                        }

                        // Execute Immediately
                        if (executeItem.getPriority() == CiscoIPExecuteItem.PriorityType.EXECUTE_IMMEDIATELY) {
                            handleCommandURI(context, executeItem.commandURI);
                            continue;
                        }

                        // Idle detect
                        Telephony telephony = Telephony.getInstance();
                        telephony.init(context);
                        if (telephony.isPhoneIdle()) {
                            handleCommandURI(context, executeItem.commandURI);
                            continue;
                        }

                        // Ignore
                        Log.i("CommandReceiver", "Busy, ignoring execute item");
                    }
                }
                else if (command instanceof CommandURI) {
                    // A single command URI is handled directly
                    handleCommandURI(context, (CommandURI)command);
                } else {
                     Log.e("CommandReceiver", "Unimplemented command: "+command.toString());
                }
            }
        }
    }

    /**
     * Handler methods for the particular types of CiscoIPPhoneExecute commands
     */
    private void handleCommandURI(Context context, CommandURI commandURI) {
         Log.i("CommandReceiver", "handleCommandURI: "+commandURI.toString());

        // CommandInit with type Services closes the notification screen; other init types are only
        // logged.
        if (commandURI instanceof CommandInit) {
            CommandInit commandInit = (CommandInit) commandURI;
            if (commandInit.Type == CommandInit.Init.Services) {
                hideNotification(context);
            } else {
                 Log.i("CommandReceiver", "Unsupported CommandInit: " + commandInit.Type);
            }
        } else if (commandURI instanceof CommandKey) {
            CommandKey commandKey = (CommandKey) commandURI;
            // Handle keys
            Telephony telephony = Telephony.getInstance();
            telephony.init(context);
            // Only the first character of the key string is sent, as a single digit.
            char digit = commandKey.getKey().charAt(0);
            telephony.sendDigit(digit);
        }
        if (commandURI instanceof CommandSoftKey) {
            CommandSoftKey commandSoftKey = (CommandSoftKey) commandURI;
            // Only the Dial soft key acts; it calls the number carried in the command.
            if (commandSoftKey.SoftKeyName == CommandSoftKey.SoftKey.Dial) {
                // Dial a number
                Telephony telephony = Telephony.getInstance();
                telephony.init(context);
                telephony.callNumber(commandSoftKey.Number);
            }
        } else if (commandURI instanceof CommandPlay) {
            CommandPlay commandPlay = (CommandPlay) commandURI;
            commandPlay.RawFile.replaceAll("\\.raw", ".wav");
             Log.i("CommandReceiver", "Play AudioFile: " + commandPlay.RawFile);
            // AudioPlayService fetches and plays the file off the main thread, so this receiver
            // returns at once.
            playAudio(context, commandPlay.RawFile);
        } else if (commandURI instanceof CommandHttp) {
            CommandHttp httpCommand = (CommandHttp) commandURI;
             Log.i("CommandReceiver", "HTTP fetch: "+httpCommand.URL);
            Intent i = new Intent(CommandReceiver.BROADCAST_HTTP_FETCH);
            Bundle extras = new Bundle();
            extras.putString("URL", httpCommand.URL);
            // The "parse" extra carries the command's parseResponse flag through to whoever
            // handles the fetch.
            extras.putBoolean("parse", httpCommand.parseResponse);
            i.putExtras(extras);
            context.sendBroadcast(i);
        } else if (commandURI instanceof CommandStreaming) {
            CommandStreaming streamingCommand = (CommandStreaming) commandURI;
             Log.i("CommandReceiver", "Streaming: " + streamingCommand.toString());
            sendStreamingCommand(context, streamingCommand);

        } else if (commandURI instanceof CommandDial) {
            CommandDial commandDial = (CommandDial) commandURI;
             Log.i("CommandReceiver", "Dialing: "+commandDial.URL);
            Telephony telephony = Telephony.getInstance();
            telephony.init(context);
            // The dial command's URL string is passed to callNumber as the number to call.
            telephony.callNumber(commandDial.URL);
        }
    }

    /**
     *  Notification Support methods for IPPhone Text, Image, Menu, etc.
     */
    private void hideNotification(Context context) {
        // Closing is done by broadcast because this receiver holds no reference to an open
        // NotificationActivity.
        Intent i = new Intent(NotificationActivity.ACTION_CLOSE);
        context.sendBroadcast(i);
    }

    private void showNotification(Context context, CiscoIPPSCommand command) {
        Intent i = new Intent(context, NotificationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity context
        // such as a receiver.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putSerializable(COMMAND_EXTRA, command);
        i.putExtras(extras);

        context.startActivity(i);

        // Each shown notification is also counted as a custom analytics event.
        Answers.getInstance().logCustom(new CustomEvent("Show Notification"));
    }

    /**
     * Audio Support
     */
    private void playAudio(Context context, String rawFile) {
        Intent i = new Intent(context, AudioPlayService.class);
        i.setAction(AudioPlayService.ACTION_PLAY);
        i.putExtra(AudioPlayService.ACTION_PLAY_RAWFILE, rawFile);
        context.startService(i);
    }

    /**
     * Utility method to broadcast a command URI
     */
    public static void sendCommandURI(Context context, CommandURI commandURI){
        // Goes back through onReceive by broadcast instead of calling handleCommandURI, so the URI
        // takes the same routing as an incoming command.
        Intent i = new Intent(CommandReceiver.BROADCAST_COMMAND);
        Bundle extras = new Bundle();
        extras.putSerializable(COMMAND_EXTRA, commandURI);
        i.putExtras(extras);

        context.sendBroadcast(i);
    }

    /**
     * Streaming Support Methods
     */
    public void sendStreamingCommand(Context context, CommandStreaming streamingCommand) {
        // Each command starts AudioStreamService. The service is created on the first command and
        // gets later ones through onStartCommand.
        Intent i = new Intent(context, AudioStreamService.class);
        i.setAction(AudioStreamService.ACTION_STREAM);
        i.putExtra(AudioStreamService.ACTION_STREAM_COMMAND, streamingCommand);
        context.startService(i);
    }
}
