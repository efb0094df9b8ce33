/*
 * Starts the program: main builds the frame, which tries the cross-platform look and feel, then
 * shows a UserInterface panel as its content pane.
 */
package ralrelor;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class RalreLor
extends JFrame{
	static final String VERSION = "1.13";

	public static void main(String args[])
	{
		RalreLor frame = new RalreLor();
		frame.createGUI();
	}

	private void createGUI()
	{
		try{
			UIManager.setLookAndFeel(
					UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch(Exception e)
		{
			int response = JOptionPane.showConfirmDialog(null,
			"The thing we have to do to make it work on Macs has failed.  Are you using a Mac?",
			"Please answer the question",
			JOptionPane.YES_NO_OPTION);

			// Only a yes answer quits; answering no or closing the dialog goes on with the current
			// look.
			if(response == JOptionPane.YES_OPTION)
			{
				System.exit(0);
			}
		}
		UserInterface newContentPane = new UserInterface();
			newContentPane.setOpaque(true);                 //content panes must be opaque
            this.setContentPane(newContentPane);
            this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// Sizes the window to its content before it is shown.
			this.pack();
			this.setVisible(true);
	} // End method createGUI
}
