package evdalia;

/**
 * Example: computes the partial posterior p-value for the product of two
 * t-statistics in a ppThread, printing the progress about once a second.
 * Arguments: t1 t2 df1 df2 [tdist|zdist]
 */
public class Example {

    public static void main(String[] args) throws InterruptedException {
        // Fewer than four arguments exit with status 1; a non-numeric argument makes the parse
        // calls below throw NumberFormatException.
        if(args.length < 4){
            System.err.println("usage: Example t1 t2 df1 df2 [tdist|zdist]");
            System.exit(1);
        }
        double t1 = Double.parseDouble(args[0]);
        double t2 = Double.parseDouble(args[1]);
        int df1 = Integer.parseInt(args[2]);
        int df2 = Integer.parseInt(args[3]);
        PartialPosteriorCalc pp;
        if(args.length > 4){
            // the default settings of the four-argument constructor
            pp = new PartialPosteriorCalc(t1, t2, df1, df2, 1000000, 250,
                    -5.0, 5.0, 1, 50000, 0.1, "SmoothSpline", args[4]);
        } else{
            pp = new PartialPosteriorCalc(t1, t2, df1, df2);
        }
        ppThread thread = new ppThread(pp);
        thread.start();
        // Progress runs up to grid points times replications.
        while(!pp.getDone()){
            System.out.println("progress: " + pp.getProgress() + " of "
                    + pp.getnGrid() * pp.getrep());
            Thread.sleep(1000);
        }
        // Join waits for the worker to end, so its p-value is visible here.
        thread.join();
        System.out.println("partial posterior p-value: " + pp.getpValue());
    }
}
