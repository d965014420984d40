/*
 * Opens a text box on top of the screen stack and delivers the entered text when Ok is chosen.
 * Delivery goes to a result listener, which is given the dialog itself, or to an event handler as
 * an action with the set id and kind. Cancel only pops the screen and delivers nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextInputDialog implements CommandListener {
  /**
   * Shared by all dialogs; commandAction tells them apart by reference.
   */
  private static Command okCommand     = null;
  private static Command cancelCommand = null;
  static {
    okCommand     = new Command("Ok",     Command.OK,     1);
    cancelCommand = new Command("Отмена", Command.CANCEL, 1);
  }

  @Override
  public final String toString() {return "CLASS{82}";}
	private TextBox textBox = null;
  private ResultListener callback;
  // Куда будет отправлен введённый текст.
  private EventHandler target;
  private int  messageId   = Opcodes.DEFAULT_ID;
  private int  messageKind = Opcodes.DEFAULT_KIND;

  private TextInputDialog(String text,
                          final int maxSize,
                          final int inputConstraints) {
    // Text longer than the limit is cut to fit, so 12 characters with maxSize 8 keep the first 8;
    // null becomes empty.
    if (text != null && text.length() > maxSize) {
      text = text.substring(0, maxSize);
    }
    if (text == null) {
      text = "";
    }
    this.textBox = new TextBox(
        "Введите значение",
        text ,
        maxSize,
        inputConstraints);
		this.textBox.addCommand(okCommand);
		this.textBox.addCommand(cancelCommand);
		this.textBox.setCommandListener(this);
      // The box is pushed before the public constructors set the listener or target; those are
      // read only when a command arrives.
      ScreenStack.pushScreen(this.textBox);
  }

	public TextInputDialog(final ResultListener xcTarget,
                         final String text,
                         final int maxSize,
                         final int inputConstraints) {
   this(text, maxSize, inputConstraints);
   this.callback=xcTarget;
	}

	public TextInputDialog(final EventHandler xcTarget, 
      final int messageId,final int messageKind,
      final String text,final int maxSize,final int inputConstraints) {
    this(text, maxSize, inputConstraints);
    this.target=xcTarget;
    this.messageId=messageId;
    this.messageKind=messageKind;
	}

	public final void commandAction(final Command command,
                                  final Displayable displayable) {
		if (command == okCommand) {
      // The dialog leaves the stack before the result goes out, so the previous screen is back on
      // top first.
      ScreenStack.popScreen();
      if (callback!=null) {
        callback.applyResult(this);
      }
      if(target!=null){
        // The handler gets the cleaned text wrapped in a TextValue, tagged with the id and kind
        // given at construction.
        target.handle(new Action(messageId,messageKind,new TextValue(getText())));
      }
    } else if (command == cancelCommand) {
       ScreenStack.popScreen();
    }
  }
  
  /**
   * Braces become square brackets, so "a{b}" comes back as "a[b]".
   */
  public final String getText() {
    // Фигурные скобки заменяем на квадратные.
    return textBox.getString().replace ('{', '[' ).replace ('}', ']');
 }
}
