/*
 * Holds one chat row; all four fields are public and are set once by the constructor.
 */
package com.welnovik.bluetooth;

/**
 * One row of the command chat. A message without a response is shown as outgoing.
 */
public class ChatMessage {
    public int number;
    public String response;
    public String command;
    public String responsePrefix;

    /**
     * Arguments go in field order: number, response, command, prefix; note that response comes
     * before command.
     */
    public ChatMessage(int number, String response, String command, String responsePrefix) {
        this.number=number;
        this.response=response;
        this.command=command;
        this.responsePrefix=responsePrefix;
    }
}
