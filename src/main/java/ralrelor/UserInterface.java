package ralrelor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Panel that drives two flows through one embedded file chooser: translating a single Z file into
 * SAL, or a refinement that asks for three files in turn (abstract, concrete, retrieve relation).
 * The field status records which file the chooser is waiting for.
 */
public class UserInterface extends JPanel {

    /** The minimum lenth of a basic type */
    static final int MIN_LENGTH_OF_GIVENS = 2;
    
    /** The defeault length of a basic type */
    static final int DEFAULT_LENGTH_OF_GIVENS = 3;
    
    /** The current default length of a basic type */
    int defaultLengthOfGiven = DEFAULT_LENGTH_OF_GIVENS;
        
    /** Clears all of the information labels currently displayed */
    private void clearAllLabels() {
        // Setting null empties each label, which also removes the placeholder texts set in
        // initComponents.
        progressLabel.setText(null);
        refiningAbstractLabel.setText(null);
        refiningConcreteLabel.setText(null);
        refiningRetrieveLabel.setText(null);
        outputLabel.setText(null);
    }
    
    /** 
     * Creates an input dialogue requesting a number of at least <B>min</B>.
     * <P> 
     * The <EM>prompt</EM> gives the user further information about what number
     * is being asked for.
     * <p>
     * The dialogue insists that the user supplies an integer of at least <EM>min</EM>,
     * returns -1 if Cancel is hit, or the number supplied otherwise.
     */
    private int getNumberAtLeast(int min, String prompt) {
        int result;
        do {
            // A null answer means the dialogue was cancelled, so -1 is returned at once. The -1 is
            // only distinguishable from a real answer while min is above -1.
            String answer = JOptionPane.showInputDialog(prompt + " (at least " + min + ")?");
            if (answer == null) return -1;
            try {
                result = Integer.parseInt(answer);
            } catch (NumberFormatException e) {
                // Non-integers become 0 so the loop asks again whenever min is above 0. With min
                // 2, "abc" or "1" asks again and "5" returns 5.
                result = 0;
            }
        } while (result < min);
        return result;
    }

    /** The Refinement object used by refinement operations */
    Refinement refinement = null;
    
    /** The folder used as home in the file chooser */
    static File home = null;
    
    /** Returns home */
    static File home() {
        return home;
    }
    
    /**
     * The kind of file the file chooser is currently picking
     */
    private enum ChoiceIs {
        /** A specification to translate individually */
        SINGLE("Please pick a file to translate into SAL"),
        /** The abstract spec of a refinement */
        ABSTRACT("Please pick the Abstract specification"), 
        /** The concrete spec of a refinement */ 
        CONCRETE("Now pick the Concrete specification"),
        /** The glue spec of a refinement */
        GLUE("Now pick the Retrieve Relation please");
        
        /** The message displayed when the choice is used */
        String progressLabelText = null;
        /** The message displayed when the choice is used */
        String message() { return progressLabelText; }
        /** Constructor */
        ChoiceIs(String message) { progressLabelText = message; }
    };
    /** The choice currently being made */
    ChoiceIs status = null;
    
    /** Shows the file chooser to collect a file of specifications */
    void pickAFile(ChoiceIs c) {
        // status must be set before the chooser is shown, because filePicked branches on it when a
        // file is approved.
        status = c;
        progressLabel.setText(c.message());
        fileChooser.setVisible(true);
    }
    
    /**
     * Acts on file selection depending on what we are waiting for.
     * <p>
     * This is based on <B>status</B> and essentially includes all the main analysis
     */
    void filePicked(File theFile) { 
        // The base name keeps only the text before the first dot, so "spec.v2.zed" gives "spec".
        // It is used for the output file names and the context clash check.
        String itsName = theFile.getName();
        // The chosen file's folder becomes home for later use. getParentFile gives null when the
        // file has no parent.
        home = theFile.getParentFile();
        if (itsName.indexOf('.') >= 0) itsName = itsName.substring(0,itsName.indexOf('.'));
        try {
            Specification specification;
            switch (status) {
                case SINGLE:  
                    // The file is refused when a context with this base name already exists, since
                    // the output itsName.sal would collide with it.
                    if (Context.existsFor(itsName)) {
                        fileChooser.setVisible(false);
                        JOptionPane
                        .showMessageDialog(null, 
                                              "You cannot use a file called " 
                                            + theFile.getName() 
                                            + " because the translator might need " 
                                            + "to create a context called "
                                            + itsName
                                            + ".sal which will be the name of your " 
                                            + "output file");
                        clearAllLabels();
                    } else {
                        // The success labels are set only after translate returns. An exception
                        // leaves the error-file message that parseFromFile put up.
                        specification = newSpecification(theFile);
                        parseFromFile(specification,theFile);  
                        specification.translate();
                        progressLabel.setText("Successful translation");
                        outputLabel.setText(itsName + ".SAL has been created");
                    }
                    break;
                case ABSTRACT:
                    refiningAbstractLabel.setText("Abstract : " + itsName);
                    // A fresh Refinement is created only here. CONCRETE and GLUE rely on it, and
                    // they are reached only through the pickAFile calls below, which run after
                    // this step has succeeded.
                    refinement = new Refinement(newSpecification(theFile));
                    parseFromFile(refinement.abstractSpec(),theFile);
                    progressLabel.setText("Abstract file accepted");
                    // The next file is requested only after this parse succeeds. An exception
                    // skips this line, so the refinement sequence stops at the failed step.
                    pickAFile(ChoiceIs.CONCRETE);
                    break; 
                case CONCRETE: 
                    // The concrete spec extends the abstract one. It is added before parsing
                    // because parsing goes through refinement.concreteSpec().
                    refinement.addSpecification(
                        newSpecificationExtending(theFile,refinement.abstractSpec()));
                    refiningConcreteLabel.setText("Concrete : " + itsName);
                    parseFromFile(refinement.concreteSpec(),theFile);
                    progressLabel.setText("Concrete file accepted");
                    pickAFile(ChoiceIs.GLUE);
                    break;
                case GLUE:
                    fileChooser.setVisible(false);
                    refinement.addSpecification(
                        newSpecificationExtending(theFile,refinement.concreteSpec()));
                    refiningRetrieveLabel.setText("Retrieve Relation : " + itsName);
                    // The error text is shown before reading, so a thrown exception leaves it on
                    // display. Every dot is replaced: "glue.zed" gives "glueerror.zed", and
                    // "a.b.zed" gives "aerror.berror.zed".
                    progressLabel.setText("Unsuccessful translation");
                    outputLabel.setText(
                          theFile.getName().replace(".","error.") + " has been created");
                    refinement.readInRetrieveRelation();
                    progressLabel.setText("Retrieve file accepted");
                    // Clearing the label means the read succeeded.
                    outputLabel.setText(null);
                    refinement.translate();
                    progressLabel.setText("Refinement files created successfully");
                    // Both output names come from the retrieve-relation file's base name, e.g.
                    // "glue" gives "glue_init.sal" and "glue_app_corr.sal".
                    outputLabel.setText(
                                        itsName + "_init.sal"
                            + " and " + itsName + "_app_corr.sal created");
                    break;
            }
        } catch (ZException e) { displayErrorMessage(e.toString());
        } catch (SALException e) { displayErrorMessage(e.toString());
        } catch (RefineException e) { displayErrorMessage(e.toString());
        }
    }

    /**
     * Displays the error messsage in a dialogue box
     */
    private void displayErrorMessage(String message) {
        // Throwable.toString puts "class name: " before the message, so this cuts at that first
        // colon. "ralrelor.ZException: Error in..." shows " Error in...".
        JOptionPane.showMessageDialog(this,
            message.substring(message.indexOf(':')+1));
    }
    
    /**
     * Sets up a specification from the File <B>source</B>
     */
    private Specification newSpecification(File source) {
        // A null third argument means this specification extends none. It takes the default
        // cardinality current at the moment of creation.
        return new Specification(source,defaultLengthOfGiven,null);
    }
    
    /**
     * Reads the specification in from its file, leaving the error file
     * message on display if the parse fails
     */
    private void parseFromFile(Specification specification, File fromFile)
            throws ZException{
        // The chooser is hidden and the error message shown before reading, so a ZException thrown
        // by readInZedSpec leaves that message visible. It is cleared only on success.
        fileChooser.setVisible(false);
        progressLabel.setText("Unsuccessful translation");
        outputLabel.setText(
           fromFile.getName().replace(".","error.") + " has been created");
        specification.readInZedSpec();
        outputLabel.setText(null);
    }
    
    /**
     * Sets up a specification from the File <B>source</B>, extending the
     * specification <B>extending</B>
     */
    private Specification newSpecificationExtending(File source, 
                                            Specification extending) {
        return new Specification(source,defaultLengthOfGiven,extending);
    }
    
    /**
     * Sets up the panel
     */
     public UserInterface()
     { 
        // This preferred size of 700x700 replaces the 700x600 set inside initComponents, because
        // it comes after it.
        initComponents();
        this.setPreferredSize(new Dimension(700,700));
        
        showDefaultLenthOfGivens.setText(
           "The default cardinality of basic types is " + defaultLengthOfGiven);
        // The chooser stays hidden until a button calls pickAFile.
        fileChooser.setVisible(false);
        versionLabel.setText("Version 1.13"); 
        clearAllLabels();
      }

    /** 
     * Builds the components and the layout of the panel for the user interface.
    */
    private void initComponents() {
        fileChooser = new JFileChooser();
        translateOneButton = new JButton();
        progressLabel = new JLabel();
        finishNowButton = new JButton();
        versionLabel = new JLabel();
        showDefaultLenthOfGivens = new JLabel();
        defaultLenghtOfEnumsButton = new JButton();
        refineButton = new JButton();
        refiningAbstractLabel = new JLabel();
        refiningConcreteLabel = new JLabel();
        refiningRetrieveLabel = new JLabel();
        outputLabel = new JLabel();

        // The panel must not shrink below 500x500.
        setMinimumSize(new Dimension(500, 500));
        setPreferredSize(new Dimension(700, 600));

        fileChooser.setApproveButtonText("OK");
        fileChooser.setApproveButtonToolTipText(
                        "Click to translate the file you have chosen");
        // Approve and cancel both arrive here and are told apart in fileChooserActionPerformed.
        fileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileChooserActionPerformed(evt);
            }
        });

        translateOneButton.setBackground(new Color(204, 204, 255));
        translateOneButton.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        translateOneButton.setText("Translate Z into SAL");
        translateOneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                translateOneButtonActionPerformed(evt);
            }
        });

        progressLabel.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        // Placeholder text only; the constructor clears it.
        progressLabel.setText("gibber gibber gibber gibber");

        finishNowButton.setBackground(new Color(204, 204, 255));
        finishNowButton.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        finishNowButton.setText("Close Z to Sal Translator");
        finishNowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                finishNowButtonActionPerformed(evt);
            }
        });

        versionLabel.setText("Version ???");

        showDefaultLenthOfGivens.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        showDefaultLenthOfGivens
                    .setText("Default cardinality of basic types is ???");

        defaultLenghtOfEnumsButton.setBackground(new Color(204, 255, 255));
        defaultLenghtOfEnumsButton.setFont(new Font("Tahoma", Font.PLAIN, 14)); // NOI18N
        defaultLenghtOfEnumsButton.setText(
            "Change default cardinality of basic types");
        defaultLenghtOfEnumsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                defaultLenghtOfEnumsButtonActionPerformed(evt);
            }
        });

        refineButton.setBackground(new Color(204, 204, 255));
        refineButton.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        refineButton.setText("Refine");
        refineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refineButtonActionPerformed(evt);
            }
        });

        refiningAbstractLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        refiningAbstractLabel.setText("Gibber gibber");

        refiningConcreteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        refiningConcreteLabel.setText("Gibber gibber");

        refiningRetrieveLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        refiningRetrieveLabel.setText("Gibber gibber");

        outputLabel.setFont(new Font("Tahoma", Font.PLAIN, 12)); // NOI18N
        outputLabel.setText("gibber gibber");

        // GroupLayout: the horizontal group puts the single-translation column and the refinement
        // column side by side. The vertical group stacks the rows with fixed gaps.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24, 24, 24)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, 
                       174, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(showDefaultLenthOfGivens, 
                            GroupLayout.PREFERRED_SIZE, 300, 
                            GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(defaultLenghtOfEnumsButton, 
                            GroupLayout.PREFERRED_SIZE, 303, 
                            GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(outputLabel, GroupLayout.DEFAULT_SIZE, 
                                   GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(progressLabel, GroupLayout.DEFAULT_SIZE, 302, 
                                    Short.MAX_VALUE))
                            .addComponent(translateOneButton, GroupLayout.PREFERRED_SIZE, 
                                320, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(refineButton, GroupLayout.DEFAULT_SIZE, 
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(refiningAbstractLabel, GroupLayout.DEFAULT_SIZE, 
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(refiningConcreteLabel, GroupLayout.PREFERRED_SIZE, 323, 
                                GroupLayout.PREFERRED_SIZE)
                            .addComponent(refiningRetrieveLabel, GroupLayout.DEFAULT_SIZE, 
                                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(finishNowButton, GroupLayout.PREFERRED_SIZE, 275, 
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(fileChooser, GroupLayout.PREFERRED_SIZE, 619, 
                       GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 154, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(showDefaultLenthOfGivens, GroupLayout.DEFAULT_SIZE, 
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(defaultLenghtOfEnumsButton))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(translateOneButton, GroupLayout.PREFERRED_SIZE, 
                        62, GroupLayout.PREFERRED_SIZE)
                    .addComponent(refineButton, GroupLayout.PREFERRED_SIZE, 58, 
                        GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(progressLabel, GroupLayout.PREFERRED_SIZE, 27, 
                        GroupLayout.PREFERRED_SIZE)
                    .addComponent(refiningAbstractLabel, GroupLayout
                          .PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(outputLabel)
                    .addComponent(refiningConcreteLabel, GroupLayout.PREFERRED_SIZE, 15, 
                        GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(refiningRetrieveLabel)
                .addGap(28, 28, 28)
                .addComponent(fileChooser, GroupLayout.PREFERRED_SIZE, 
                    258, GroupLayout.PREFERRED_SIZE)
                .addGap(28, 28, 28)
                .addComponent(finishNowButton, GroupLayout.PREFERRED_SIZE, 61, 
                        GroupLayout.PREFERRED_SIZE)
                .addGap(28, 28, 28)
                .addComponent(versionLabel, GroupLayout.PREFERRED_SIZE, 25, 
                        GroupLayout.PREFERRED_SIZE)
                .addGap(75, 75, 75))
        );

        // Both main buttons are forced to one height, although their preferred heights are 62 and
        // 58.
        layout.linkSize(
            SwingConstants.VERTICAL, 
            new Component[] {refineButton, translateOneButton});

        // The four information labels share one height, so an empty label keeps its row.
        layout.linkSize(
            SwingConstants.VERTICAL, 
            new Component[] {outputLabel, refiningAbstractLabel, 
                refiningConcreteLabel, refiningRetrieveLabel});

    } 
    
    /**
     *  Starts translation of a single file 
     */
    private void translateOneButtonActionPerformed(ActionEvent evt) {
        clearAllLabels();
        pickAFile(ChoiceIs.SINGLE);
    }
    
    /**
     * Exits the program
     */
    private void finishNowButtonActionPerformed(ActionEvent evt) {
        // Ends the whole JVM, not just this panel.
        System.exit(0);
    } 
    
    /**
     * Uses the selected file, or hides the chooser if the selection was cancelled
     */
    private void fileChooserActionPerformed(ActionEvent evt) {
        // "CancelSelection" is the action command JFileChooser sends for Cancel. An approve with
        // no file selected is treated the same way.
        if (evt.getActionCommand().equals("CancelSelection") 
              || fileChooser.getSelectedFile() == null) {
            fileChooser.setVisible(false);
            clearAllLabels();
        } else {
           File chosen = fileChooser.getSelectedFile();
           // The selection is cleared so that a later approve without a new pick gives null and is
           // handled as a cancel.
           fileChooser.setSelectedFile(null);
           filePicked(chosen);  
        }
    }

    /**
     * Allows the user to set a new default cardinality for basic types
     *<p> 
     * This cannot be less than <B>MIN_LENGTH_OF_GIVENS</B> which is 2
     */
    private void defaultLenghtOfEnumsButtonActionPerformed(ActionEvent evt) {  
        int newLength 
             = getNumberAtLeast(MIN_LENGTH_OF_GIVENS,
                            "What is the default cardinality of basic types?");
        // -1 means the dialogue was cancelled; the current default is kept.
        if (newLength == -1) return;
        defaultLengthOfGiven = newLength;
        showDefaultLenthOfGivens.
                setText("The default cardinality of basic types is " 
                                + defaultLengthOfGiven);
    }
    
    /**
     * Begins a refinement
     */
    private void refineButtonActionPerformed(ActionEvent evt) {
        clearAllLabels();
        // Any previous refinement is dropped so the ABSTRACT step starts a new one.
        refinement = null;
        pickAFile(ChoiceIs.ABSTRACT);
    } 

    /** A box for choosing files */
    private JFileChooser fileChooser;
    /** The button pressed to close the translator */
    private JButton finishNowButton;
    /** The button pressed to change the default cardinality of basic types */
    private JButton defaultLenghtOfEnumsButton;
    /** Label showing the version */
    private JLabel versionLabel;
    /** Label showing the default cardinality of basic types */
    private JLabel showDefaultLenthOfGivens;
    /** The button pressed to translate a single file */
    private JButton translateOneButton;
    /** The button pressed to begin a refinement */
    private JButton refineButton;
    /**  Label showing progress */
    private JLabel progressLabel;
    /** Label showing fact that abstract file has been read in */
    private JLabel refiningAbstractLabel;
    /** Label showing fact that concrete file has been read in*/
    private JLabel refiningConcreteLabel;
    /** Label showing fact that glue file has been read in*/
    private JLabel refiningRetrieveLabel;
    /** Label with other results */
    private JLabel outputLabel;

}
