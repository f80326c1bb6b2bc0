import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * The main window: the colour preview beside the 2-bit grey preview, the controls and the
 * status line. Encode, Showframe and Getframe draw into it.
 */
public class Avi2cvc extends JFrame
{
    // 320x200 covers the 64000 pixels of Img.work
    BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
    BufferedImage image2 = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
    JLabel prev = new JLabel(new ImageIcon(image));       // colour frame
    JLabel prev2 = new JLabel(new ImageIcon(image2));     // 2-bit grey frame

    JTextField infile_txt = new JTextField(20);           // input AVI file
    JTextField outfile_txt = new JTextField(20);          // output CVC file
    // the indices are Encode's compression and the callers' dither switch
    JComboBox<String> comp_box = new JComboBox<>(new String[] { "Best", "Raw", "Best with Huffman" });
    JComboBox<String> dither_box = new JComboBox<>(new String[] { "None", "Ordered", "Ordered, second pass" });
    JSpinner boost_spin = new JSpinner(new SpinnerNumberModel(0, -255, 255, 1));
    JSpinner frame_spin = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    JButton frame_button = new JButton("Show frame");
    JButton start_button = new JButton("Start");
    JButton preview_button = new JButton("Preview");
    JLabel info_lbl = new JLabel("Status: Ready");

    int boost;      // brightness added to the grey values

    Avi2cvc()
    {
        super("Avi2cvc");
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        JPanel pics = new JPanel(new GridLayout(1, 2));
        pics.add(prev);
        pics.add(prev2);

        JPanel ctl = new JPanel(new GridLayout(0, 2));
        ctl.add(new JLabel("Input AVI"));   ctl.add(infile_txt);
        ctl.add(new JLabel("Output CVC"));  ctl.add(outfile_txt);
        ctl.add(new JLabel("Compression")); ctl.add(comp_box);
        ctl.add(new JLabel("Dither"));      ctl.add(dither_box);
        ctl.add(new JLabel("Boost"));       ctl.add(boost_spin);
        ctl.add(frame_spin);                ctl.add(frame_button);
        ctl.add(start_button);              ctl.add(preview_button);

        add(pics, BorderLayout.NORTH);
        add(ctl, BorderLayout.CENTER);
        add(info_lbl, BorderLayout.SOUTH);

        start_button.addActionListener(e -> {
            begin("Status: Encoding...");
            new Encode(this, infile_txt.getText(), outfile_txt.getText(),
                       comp_box.getSelectedIndex(), dither_box.getSelectedIndex(), boost).start();
        });
        preview_button.addActionListener(e -> {
            begin("Status: Preview...");
            new Showframe(this, infile_txt.getText(), outfile_txt.getText(),
                          comp_box.getSelectedIndex(), dither_box.getSelectedIndex(), boost).start();
        });
        // not on a thread of its own
        frame_button.addActionListener(e -> {
            boost = (Integer)boost_spin.getValue();
            new Getframe(this, infile_txt.getText(), comp_box.getSelectedIndex(),
                         dither_box.getSelectedIndex(), boost, (Integer)frame_spin.getValue()).run();
        });
        pack();
    }

    // takes the boost, disables both buttons until the thread ends
    private void begin(String status)
    {
        boost = (Integer)boost_spin.getValue();
        start_button.setEnabled(false);
        preview_button.setEnabled(false);
        info_lbl.setText(status);
    }

    public static void main(String[] args)
    {
        SwingUtilities.invokeLater(() -> new Avi2cvc().setVisible(true));
    }
}
