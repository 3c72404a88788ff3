package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputScreen extends BaseView implements CommandListener {
    public TextBox textBox;
    public Command okCommand;
    public Command cancelCommand;
    public String suffix;
    public Displayable previousDisplayable;

    public final void initialize() {
        // text is "initial=maxSize=suffix". The initial text is unescaped, maxSize must parse as
        // an int, and any input is allowed.
        String parts[] = GameUtils.split(this.text, fieldSeparator);
        this.suffix = parts[2];
        // A text that keeps its '~' sequences may be longer than the box allows: the box then starts empty.
        String initial = GameUtils.unescapeText(parts[0], textSeparator);
        int maxSize = Integer.parseInt(parts[1]);
        this.textBox = new TextBox(this.title, initial.length() > maxSize ? "" : initial, maxSize, TextField.ANY);
        // Each command is added only when its action is nonzero.
        this.okCommand = new Command(this.leftLabel, Command.OK, 1);
        this.cancelCommand = new Command(this.rightLabel, Command.EXIT, 1);
        // Saved so commandAction can return to the screen that was shown before the text box.
        this.previousDisplayable = this.display.getCurrent();
        this.textBox.setCommandListener(this);
        if (this.leftAction != 0) this.textBox.addCommand(this.okCommand);
        if (this.rightAction != 0) this.textBox.addCommand(this.cancelCommand);
        this.display.setCurrent(this.textBox);
    }

    public final void commandAction(Command c, Displayable d) {
        int action = 0;
        if (c == this.okCommand) action = this.leftAction;
        if (c == this.cancelCommand) action = this.rightAction;
        // Sends the escaped text, '=' and the suffix. A command other than the two known ones
        // sends action 0.
        this.listener.sendRequest(this.id, action, GameUtils.escapeText(this.textBox.getString(), textSeparator) + fieldSeparator + this.suffix);
        this.display.setCurrent(this.previousDisplayable);
    }
}
