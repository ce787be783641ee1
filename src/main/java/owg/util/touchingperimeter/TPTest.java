/*
 * Builds 1024 random rectangles, packs them into 512x512 bins, prints the pack time and each bin's
 * contents, then opens a window that draws one bin at a time and steps to the next on NEXT. The
 * packer writes positions into each item through setLocation, and the painter reads them back
 * through the getters.
 */
package owg.util.touchingperimeter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class TPTest implements PackRect {

    int x = 0, y = 0, width = 32, height = 32;

    public static void main(String[] args) {
        int dim = 512, count = 1024;
        ArrayList<TPTest> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TPTest t = new TPTest();
            // About one item in ten is large, from 64 to 463 per side, so it still fits a 512 bin;
            // the rest run from 32 to 88 in steps of 8.
            if (Math.random() < 0.1) {
                t.width = (int) (64 + Math.random() * Math.random() * 400);
                t.height = (int) (64 + Math.random() * Math.random() * 400);
            } else {
                t.width = 32 + 8 * ((int) (Math.random() * dim / 64));
                t.height = 32 + 8 * ((int) (Math.random() * dim / 64));
            }
            items.add(t);
        }

        long start = System.currentTimeMillis();
        TouchingPerimeterBinPacker<TPTest> packer = new TouchingPerimeterBinPacker<>(dim, dim);
        List<Bin<TPTest>> bins = packer.pack(items);
        System.out.println("pack time: " + (System.currentTimeMillis() - start) + " ms");

        System.out.println("bin count:  " + bins.size());
        int p = 0;
        for (Bin<TPTest> b : bins) {
            p += b.items.size();
            System.out.println(b.width + "x" + b.height + ": " + b.items);
        }
        // Checked only when assertions are on, this confirms that every item ended up in exactly
        // one bin.
        assert p == count;

        // The counter is a final object, so both the painter and the button listener can read and
        // change the shown bin index.
        AtomicInteger id = new AtomicInteger();
        JFrame f = new JFrame();
        {
            JPanel root = new JPanel(new BorderLayout());
            JPanel p2 = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    g.setColor(Color.DARK_GRAY);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // Taking the counter modulo the bin count makes NEXT wrap back to the first
                    // bin.
                    Bin<TPTest> bin = bins.get(id.get() % bins.size());
                    g.setColor(Color.LIGHT_GRAY);
                    // A shrunken last bin shows as a smaller light area than the panel.
                    g.fillRect(0, 0, bin.width, bin.height);
                    Color[] cs = { Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.MAGENTA, Color.ORANGE };
                    int i = 0;
                    for (TPTest t : bin.items) {
                        // Adding the counter to the color index shifts every rectangle's color on
                        // each click.
                        g.setColor(cs[(i + id.get()) % cs.length]);
                        // drawRect covers width+1 pixels, so subtracting one keeps each outline
                        // inside its rectangle.
                        g.drawRect(t.getX(), t.getY(), t.getWidth() - 1, t.getHeight() - 1);
                        i++;
                    }
                }
            };
            p2.setPreferredSize(new Dimension(dim, dim));
            JButton nxt = new JButton("NEXT");
            nxt.addActionListener((event) -> {
                    id.incrementAndGet();
                    p2.repaint();
                });
            root.add(nxt, BorderLayout.SOUTH);
            root.add(p2, BorderLayout.CENTER);
            f.add(root);
        }
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setUndecorated(true);
        f.pack();
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }


    @Override
    public String toString() {
        return "BOX " + x + "," + y + " " + width + "x" + height;
    }


    @Override
    public int getX() {
        return x;
    }


    @Override
    public int getY() {
        return y;
    }


    @Override
    public int getWidth() {
        return width;
    }


    @Override
    public int getHeight() {
        return height;
    }


    /**
     * The bin id is ignored, because bin membership is read from each Bin's item list.
     */
    @Override
    public void setLocation(int bin, int x, int y) {
        this.x = x;
        this.y = y;
    }

}
