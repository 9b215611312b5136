package evdalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import umontreal.iro.lecuyer.rng.LFSR113;

/**
 * Small simulation sizes, so that the suite takes seconds; the bounds leave
 * room for the run-to-run noise of the simulation. A strong signal is run with
 * rho = 0.9: the default 0.1 smooths the null densities so much that their fit
 * can come near zero, and then now and then a large p-value comes out.
 */
public class PartialPosteriorCalcTest {

    /**
     * Both statistics get the same t, with 20 degrees of freedom each.
     */
    private static PartialPosteriorCalc calc(double t, int rep, String approxMethod){
        return new PartialPosteriorCalc(t, t, 20, 20, 20000, 30, -5.0, 5.0,
                rep, 2000, 0.9, "SmoothSpline", approxMethod);
    }

    @Test
    public void tApproximationSeparatesStrongFromWeakSignal(){
        PartialPosteriorCalc strong = calc(4.0, 1, "tdist");
        strong.calcpVal();
        assertTrue(strong.getpValue() < 0.05);

        // the default settings, with smaller simulation sizes
        PartialPosteriorCalc weak = new PartialPosteriorCalc(0.5, 0.5, 20, 20);
        // Setters shrink the simulation sizes after construction, but rho stays at the default.
        weak.setnNullsim(20000);
        weak.setnGrid(30);
        weak.setnDraws(2000);
        weak.calcpVal();
        assertTrue(weak.getpValue() > 0.5);
    }

    @Test
    public void tApproximationGivesTheSameValueFromTheSameSeeds(){
        double[] p = new double[2];
        for(int i = 0; i < 2; i++){
            // Reseeding the package before each construction makes both runs draw the same
            // numbers, so the two p-values must match exactly.
            LFSR113.setPackageSeed(new int[]{12345, 12345, 12345, 12345});
            PartialPosteriorCalc pp = calc(2.0, 1, "tdist");
            pp.calcpVal();
            p[i] = pp.getpValue();
        }
        assertEquals(p[0], p[1], 0.0);
    }

    @Test
    public void normalApproximationSeparatesStrongFromWeakSignal(){
        PartialPosteriorCalc strong = calc(4.0, 1, "zdist");
        strong.calcpVal();
        assertTrue(strong.getpValue() < 0.05);

        PartialPosteriorCalc weak = calc(0.5, 1, "zdist");
        weak.calcpVal();
        assertTrue(weak.getpValue() > 0.5);
    }

    @Test
    public void backgroundRunAveragesReplicationsAndReportsDone() throws InterruptedException {
        PartialPosteriorCalc pp = calc(0.5, 2, "zdist");
        ppThread thread = new ppThread(pp);
        thread.start();
        // The timeout keeps a stuck run from hanging the suite; an unfinished run then fails on
        // getDone.
        thread.join(60000);
        assertTrue(pp.getDone());
        // Two replications over a 30-point grid give 60.
        assertEquals(2 * 30, pp.getProgress());
        assertTrue(pp.getpValue() >= 0.0 && pp.getpValue() <= 1.0);
    }

    @Test
    public void valuesBelowTrackingGiveZero(){
        PartialPosteriorCalc pp = calc(50.0, 1, "tdist");
        pp.calcpVal();
        assertEquals(0.0, pp.getpValue(), 0.0);
    }
}
