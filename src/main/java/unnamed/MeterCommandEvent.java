package unnamed;

/**
 * A command written to or a reply read from the Pulsar meter, with the command it answers.
 */
public class MeterCommandEvent {
    private String command;
    private String lastCommand;

    public MeterCommandEvent(String command, String lastCommand) {
        this.command = command;
        this.lastCommand = lastCommand;
    }

    public String getCommand() {
        return command;
    }

    public String getLastCommand() {
        return lastCommand;
    }
}
