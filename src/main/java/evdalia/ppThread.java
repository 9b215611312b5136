package evdalia;

/**
 * A very simple class that takes a PartialPosteriorCalc class as an
 * argument, and then kicks off the estimation in a separate thread.
 */
class ppThread extends Thread {

    private PartialPosteriorCalc pp;
    
    /**
     * Runs calcpVal off the calling thread. The caller reads progress and done from the shared
     * calculator object.
     */
    public ppThread(PartialPosteriorCalc ppCalc){
        pp = ppCalc;
    }
    
    @Override
    public void run() {
        pp.calcpVal();
    }
}
