package evdalia;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import umontreal.iro.lecuyer.functionfit.SmoothingCubicSpline;
import umontreal.iro.lecuyer.gof.KernelDensity;
import umontreal.iro.lecuyer.probdist.EmpiricalDist;
import umontreal.iro.lecuyer.probdist.NormalDist;
import umontreal.iro.lecuyer.randvar.ChiSquareGen;
import umontreal.iro.lecuyer.randvar.NormalACRGen;
import umontreal.iro.lecuyer.rng.BasicRandomStreamFactory;
import umontreal.iro.lecuyer.rng.LFSR113;
import umontreal.iro.lecuyer.rng.MRG31k3p;
import umontreal.iro.lecuyer.rng.RandomStream;

/**
 * This code calculates the partial posterior p-value using the Bayesian 
 * approach.
 * This can handle different methods for accomplishing the calculation
 * (the default is to calculate the posterior via simulation, and then
 * calculate the p-values for the null with a smoothing spline).
 * This uses Java threads so that many cores can be utilized.
 */

public class PartialPosteriorCalc {
    
    /**
     * Result of the last calcpVal run: the mean of getPPNull over rep repetitions. It stays 0.0
     * until a run finishes.
     */
    private double pValue;
    
    /**
     * Observed statistics for query a and query b. Their product t1*t2 is the test statistic whose
     * null tail is measured.
     */
    private double t1;
    private double t2;
    private int df1;
    private int df2;
    
    /**
     * nNullsim is the number of product draws simulated at each grid point. With the defaults, 250
     * grid points times 1,000,000 draws is 250 million draws per repetition.
     */
    private int nNullsim;
    private int nGrid;
    
    // offsets from t1: the search grid runs from t1 + qmin to t1 + qmax
    private double qmin;
    private double qmax;
    private int rep;
    private int nDraws;
    /**
     * Smoothing weight for SmoothingCubicSpline, in the range 0 to 1. A value of 0 fits a straight
     * line and 1 interpolates the grid points.
     */
    private double rho;
    private RandomStream rstream;
    private NormalACRGen normalGen;
    private BasicRandomStreamFactory rstreamf;
    private NormalDist nDist;
    
    // record the number of simulation steps that are finished - used for
    // updating the progress bar
    private int progress;
    /**
     * Set to true only after calcpVal has stored pValue, so a poller should read getpValue after
     * getDone returns true.
     */
    boolean done;
    
    private String calcMethod;
    private String approxMethod;
    
    
    public PartialPosteriorCalc(double t1, double t2, int df1, int df2, 
            int nNullsim, int nGrid, double qmin, double qmax, int rep, 
            int nDraws, double rho, String calcMethod, String approxMethod){
        this.t1 = t1;
        this.t2 = t2;
        this.df1 = df1;
        this.df2 = df2;
        this.nNullsim = nNullsim;
        this.nGrid = nGrid;
        this.qmin = qmin;
        this.qmax = qmax;
        this.rep = rep;
        this.nDraws = nDraws;
        this.rho = rho;
        rstream = new MRG31k3p();
        normalGen = new NormalACRGen(new MRG31k3p(), new NormalDist());
        // Every worker task takes a fresh LFSR113 stream from this factory, so no stream is shared
        // between threads.
        rstreamf = new BasicRandomStreamFactory(LFSR113.class);
        nDist = new NormalDist();
        progress = 0;
        done = false;
        
        this.calcMethod = calcMethod;
        this.approxMethod = approxMethod;
    }
    
    /**
     * Constructor with default start values
     * @param t1
     * @param t2
     * @param df1
     * @param df2 
     */
    public PartialPosteriorCalc(double t1, double t2, int df1, int df2){
        this.t1 = t1;
        this.t2 = t2;
        this.df1 = df1;
        this.df2 = df2;
        // These defaults give a grid of 250 points from t1-5 to t1+5, a step of 10/249, about
        // 0.040.
        this.nNullsim = 1000000;
        this.nGrid = 250;
        this.qmin = -5.0;
        this.qmax = 5.0;
        this.rep = 1;
        this.nDraws = 50000;
        this.rho = 0.1;
        normalGen = new NormalACRGen(new MRG31k3p(), new NormalDist());
        rstream = new MRG31k3p();
        rstreamf = new BasicRandomStreamFactory(LFSR113.class);
        nDist = new NormalDist();
        progress = 0;
        done = false;
        
        this.calcMethod = "SmoothSpline";    // only "SmoothSpline" is implemented
        this.approxMethod = "tdist"; // possible methods are "tdist" (t-distribution approximation) and "zdist" (normal approximation)
    }
    
    /**
     * Obtain the value of the degrees of freedom argument for the first
     * query term
     * @return df1
     */
    public int getDf1(){
        return df1;
    }
    
    /**
     * Set the value of the degrees of freedom argument for the first
     * QUERY term (the query term is query a)
     * @param df1
     */    
    public void setDf1(int df1){
        this.df1 = df1;
    }
    
    /**
     * Obtain the value of the degrees of freedom argument for the second
     * query term
     * @return df2
     */      
    public int getDf2(){
        return df2;
    }
    
    /**
     * Set the value of the degrees of freedom argument for the second
     * QUERY term (the query term is query b)
     * @param df2
     */    
    public void setDf2(int df2){
        this.df2 = df2;
    }
    
    /**
     * Obtain the value of the t-statistic for query a term
     * @return t1
     */      
    public double getT1(){
        return t1;
    }
    
    /**
     * Set the value of the t-statistic for query a term
     * @param t1
     */    
    public void setT1(double t1){
        this.t1 = t1;
    }
    
    
    /**
     * Obtain the value of the t-statistic for query b term
     * @return t2
     */      
    public double getT2(){
        return t2;
    }
    
    /**
     * Set the value of the t-statistic for query b term
     * @param t2
     */    
    public void setT2(double t2){
        this.t2 = t2;
    }  
    
    /**
     * Obtain the number of draws to use from the posterior
     * @return nDraws
     */      
    public int getnDraws(){
        return nDraws;
    }
    
    /**
     * Set the number of draws to use from the posterior
     * @param nDraws
     */    
    public void setnDraws(int nDraws){
        this.nDraws = nDraws;
    }      
    
    /**
     * Obtain the number of grid points used to evaluate the p-values
     * @return nGrid
     */      
    public int getnGrid(){
        return nGrid;
    }
    
    /**
     * Set the number of grid points used to evaluate the p-values
     * @param nGrid
     */    
    public void setnGrid(int nGrid){
        this.nGrid = nGrid;
    }      
    
    /**
     * Obtain the value for the minimum of the grid search range - this is the
     * value of the minimum quantity of standard deviations below the observed
     * value of t1 that the search will cover
     * @return qmin
     */      
    public double getqmin(){
        return qmin;
    }
    
    /**
     * Set the value for the minimum of the grid search range - this is the
     * value of the minimum quantity of standard deviations below the observed
     * value of t1 that the search will cover
     * @param qmin
     */    
    public void setqmin(double qmin){
        this.qmin = qmin;
    }      
    
    /**
     * Obtain the value for the maximum of the grid search range - this is the
     * value of the maximum quantity of standard deviations above the observed
     * value of t1 that the search will cover
     * @return qmax
     */      
    public double getqmax(){
        return qmax;
    }
    
    /**
     * Set the value for the maximum of the grid search range - this is the
     * value of the maximum quantity of standard deviations above the observed
     * value of t1 that the search will cover
     * @param qmax
     */    
    public void setqmax(double qmax){
        this.qmax = qmax;
    }        
    
    /**
     * Obtain the number of replications of the Bayesian calculation done
     * @return rep
     */      
    public int getrep(){
        return rep;
    }
    
    /**
     * Set the number of replications of the Bayesian calculation to do
     * @param rep
     */    
    public void setrep(int rep){
        this.rep = rep;
    }        
    
    /**
     * Obtain the number of draws used to simulate the null from the product term
     * @return nNullsim
     */      
    public int getnNullsim(){
        return nNullsim;
    }
    
    /**
     * Set the number of draws used to simulate the null from the product term
     * @param nNullsim
     */    
    public void setnNullsim(int nNullsim){
        this.nNullsim = nNullsim;
    }   
    
    /**
     *  Sets the value of the calculated partial posterior p-value
     * @param pValue
     */
    private void setpValue(double pValue){
        this.pValue = pValue;
    }
    
    /**
     *  Obtains the value of the calculated partial posterior p-value
     * @return pValue
     */
    public double getpValue(){
        return pValue;
    }      
    
    /**
     * Get the current value of the calculation progress
     * @return progress 
     */
    public int getProgress(){
        return progress;
    }
    
    /**
     * Set the current value of the calculation progress
     * @param progress 
     */
    public void setProgress(int progress){
        this.progress = progress;
    }
    
    /**
     * Gets the current calculation method
     * @return 
     */
    public String getCalcMethod(){
        return calcMethod;
    }
    
    /**
     * Sets the current calculation method
     * @param calcMethod 
     */
    public void setCalcMethod(String calcMethod){
        this.calcMethod = calcMethod;
    }
    
    /**
     * Report out if the program is done or not
     * @return done
     */
    public boolean getDone(){
        return done;
    }
    
    /**
     * Calculate the p-value using one of the given methods. If this program
     * is called directly, then the calculation is done in the calling 
     * thread. 
     * If this is called from a separate thread, then the thread should not
     * finish until the calculation is complete.
     * Right now, only the smoothing spline method is implemented.
     */
    public void calcpVal(){
        // Reset so a repeated call on the same object starts its flag and progress from zero.
        done = false;
        double pvals = 0.0;
        setProgress(0);
        // rep must be at least 1, because rep = 0 makes pvals/rep equal 0/0, which is NaN.
        // Progress rises by nGrid for each repetition.
        for(int i = 0; i < rep; i++){
            // Any other method name adds nothing, so the stored p-value is 0.0.
            if(calcMethod.equals("SmoothSpline")){
                pvals += getPPNull();
            }
        }
        setpValue(pvals/rep);
        done = true;
    }
    
    /**
     * Simulate the null from the product term. Estimate the partial 
     * posterior p-value by evaluating the pvalue and the kernel density
     * of the pvalue, then using that with the posterior draws from 
     * the Bayesian posterior. Use a simple kernel density calculation.
     * This technique uses a smoothing spline to do the estimation.
     * @return ppVal
     */
    private double getPPNull(){
        // Returns the posterior draws of the query a effect, averaged through splineEstimate.
        double grid[] = new double[nGrid];
        double posterior[] = new double[nDraws];
        if(approxMethod.equals("tdist")){
            posterior = getPosteriorT(nDraws,t1,df1);
        } else if(approxMethod.equals("zdist")){
            posterior = getPosteriorZ(nDraws,t1);
        }
        // Sorted because splineEstimate documents that it expects ordered draws.
        Arrays.sort(posterior);
        double xValues[] = new double[nGrid];      
        double pValues[] = new double[nGrid];
        double dValues[] = new double[nGrid];
        // Observed test statistic. For example, t1 = 2.0 and t2 = 1.5 give test = 3.0.
        double test = t1*t2;
        double prodT[] = new double[nNullsim];
        double testPoint[] = new double[1];
        for (int i=0;i<nGrid;i++) {
            // The step divides by nGrid-1, so nGrid must be at least 2. Point 0 is t1+qmin and
            // point nGrid-1 is t1+qmax.
            grid[i] = t1+qmin+i*(qmax-qmin)/ (nGrid-1);               		
        }            
        for (int i=0;i<nGrid;i++) {
            setProgress(getProgress()+1);
            double x = grid[i];
            testPoint[0] = test;            
            if(approxMethod.equals("tdist")){
                // Null at this grid point: the first factor is centred at x and the second at 0.
                prodT = getProdT(nNullsim, x, 0.0, df1, df2);
            } else if(approxMethod.equals("zdist")){
                prodT = getProdZ(nNullsim, x, 0.0);
            }
            Arrays.sort(prodT);
            EmpiricalDist ecdf = new EmpiricalDist(prodT);                  
            xValues[i] = x;
            // Two-sided tail of |test| under the simulated null. If 3% of draws exceed |test| and
            // 2% lie at or below -|test|, the p-value is 0.05.
            pValues[i] =  1-ecdf.cdf(Math.abs(test))+ecdf.cdf(-Math.abs(test));
            // Normal-kernel density estimate of the null product, evaluated at the observed test
            // statistic.
            dValues[i] = KernelDensity.computeDensity(ecdf, nDist, testPoint)[0];                                
        }            
        return splineEstimate(posterior, xValues, pValues, dValues);
    }
    
    /**
     * Using a spline fit to data, combine estimates from the posterior with
     * data from p-values for the null, get a partial posterior p-value
     * 
     * @param posterior (must be ordered)
     * @param xValues
     * @param pValues
     * @param dValues
     * @return ppv value
     */
    private double splineEstimate(double posterior[], double xValues[],double pValues[], double dValues[]) {
        double pDenom = 0.0;
        double pNum = 0.0;
        double val;
        double cdf;
        double dens;
        double minP;
        double minD;
        SmoothingCubicSpline fit1;
        SmoothingCubicSpline fit2;  
        // it is possible in cases of extreme data to get values below number
        // precision, which leads to sturm sequence errors if left uncorrected.
        double pValCheck[] = new double[nGrid];
        double dValCheck[] = new double[nGrid];        
        System.arraycopy(pValues, 0, pValCheck, 0, nGrid);
        Arrays.sort(pValCheck);    
        // After the ascending sort the last element is the largest, so minP and minD hold the
        // largest grid values. They are read before the 1e-50 floor below.
        minP = pValCheck[nGrid-1];        
        System.arraycopy(dValues, 0, dValCheck, 0, nGrid);    
        Arrays.sort(dValCheck);        
        minD = dValCheck[nGrid-1];
        // Floor every grid value at 1e-50 so the spline never receives an exact zero.
        for(int i = 0; i < nGrid; i++){
            if(pValues[i] < 1.0E-50){
                pValues[i] = 1.0E-50;
            }
            if(dValues[i] < 1.0E-50){
                dValues[i] = 1.0E-50;
            }
        }
        // Fit only when the largest grid p-value exceeds 1e-5 and some grid density is nonzero.
        // Otherwise the result is 0.0.
        if(minP > 1.0E-5 && minD != 0.0){
            fit1 = new SmoothingCubicSpline(xValues, pValues, rho);
            fit2 = new SmoothingCubicSpline(xValues, dValues, rho);            
            for(int i = 0; i < nDraws; i++){
                cdf = fit1.evaluate(posterior[i]);
                dens = fit2.evaluate(posterior[i]);
                // A fitted value of exactly zero is replaced by the largest grid value, which
                // keeps 1/dens finite.
                if(cdf == 0.0){
                    cdf = minP;
                }            
                if(dens == 0.0){
                    dens = minD;
                }
                // Example: p = 0.2, d = 1 and p = 0.4, d = 0.5 give (0.2+0.8)/(1+2) = 1/3.
                if (i==0) {
                    pNum = cdf / dens;
                    pDenom =   1.0 / dens;
                } else{         
                    pNum += cdf/dens;
                    pDenom += 1.0/dens;
                }            
            }     
            val = pNum/pDenom;
            // The spline can overshoot between grid points, so the ratio is clamped to [0, 1].
            if(val < 0.0){
                val = 0.0;
            } else if(val > 1.0){
                val = 1.0;
            }
        } else{ // this will hit if there is a value of pD below our ability to track
            val = 0.0;
        }
        return val;
    }
    
    
    /**
    * Generates a random observation from the Bayesian posterior given a t value
    * and degrees of freedom parameters. All variates are drawn from the given
    * stream, so that each thread uses its own.
    *
    * @param t      the observed t-statistic value for the query
    * @param df     degrees of freedom for the query
    * @param r      the rng instance to use for generation
    * @return       a random variate from the posterior
    * @see ChiSquareGen
    */
    private double getPosteriorT(double t, int df, RandomStream r){
        // All three variates come from the stream r, so each worker thread draws only from its own
        // stream.
        double z = NormalACRGen.nextDouble(r, 0.0, 1.0);
        double c1 = Math.sqrt(ChiSquareGen.nextDouble(r,df)/df);
        // The chi-square with df+1 degrees of freedom is still divided by df, not by df+1.
        double c2 = Math.sqrt(ChiSquareGen.nextDouble(r,df+1)/df);
        return (z+t*c1)/c2;
    }
       
    
    /**
     * Returns n posterior draws made in parallel. Each of np tasks makes n/np draws and one extra
     * task makes the remainder.
     */
    private double[] getPosteriorT(int n, double t, int df){
        double[] output = new double[n];
        int np = Runtime.getRuntime().availableProcessors();
        ExecutorService multicore =Executors.newFixedThreadPool(np);
        int indx = 0;
        Future farray[] = new Future[np + 1];
        // Example: n = 10 and np = 4 give sections of 2 at offsets 0, 2, 4 and 6, and a remainder
        // of 2 at offset 8.
        int section = n / np;
        int remainder = n % np;
        for(int i = 0; i < np; i++ ){
            farray[i] = multicore.submit(new postTmulticore(section, t, df));
        }
        // This is the (np+1)th task on a pool of np threads, so it waits until a worker is free.
        // When n divides evenly, it makes 0 draws.
        farray[np] = multicore.submit(new postTmulticore(remainder, t, df));
        // Results are copied in submission order. A failed or interrupted task is only logged, and
        // its draws are not copied.
        for(int i = 0; i < np; i++ ){
            try {
                double tmpp[]= (double []) farray[i].get();
                System.arraycopy(tmpp, 0, output, indx, section);
                indx += section;
            } catch (InterruptedException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {        	
            double tmpp[]= (double []) farray[np].get();
            System.arraycopy(tmpp, 0, output, indx, remainder);
        } catch (InterruptedException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Every get has already returned, so shutdown here only releases the threads.
        multicore.shutdown();
        return output;
    }

    
    /**
     * Returns n draws from a normal distribution centred at z with standard deviation 1, split
     * across threads in the same way as getPosteriorT.
     */
    private double[] getPosteriorZ(int n, double z){

    	double[] output = new double[n];
        int np = Runtime.getRuntime().availableProcessors();
        ExecutorService multicore =Executors.newFixedThreadPool(np);
        int indx = 0;
        Future farray[] = new Future[np + 1];
        int section = n / np;
        int remainder = n % np;
        for(int i = 0; i < np; i++ ){
            farray[i] = multicore.submit(new postZmulticore(section, z));
        }
        farray[np] = multicore.submit(new postZmulticore(remainder, z));
        for(int i = 0; i < np; i++ ){
            try {
                double tmpp[]= (double []) farray[i].get();
                System.arraycopy(tmpp, 0, output, indx, section);
                indx += section;
            } catch (InterruptedException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            double tmpp[]= (double []) farray[np].get();
            System.arraycopy(tmpp, 0, output, indx, remainder);
        } catch (InterruptedException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        }
        multicore.shutdown();      
        return output;
    }

    
    /**
    * Generates a random observation from the sampling distribution
    * for the product of two t variables with given degrees of freedom 
    * and non-centrality parameters. This calls a helper function to 
    * generate the t product values.
    * 
    * @param ncp1  the first non-centrality parameter
    * @param ncp2  the second non-centrality parameter
    * @param df1   the degrees of freedom for the first t variable
    * @param df2   the degrees of freedom for the second t variable
    * @param r      the rng instance to use for generation
    * @return       a random variate of the product of the two t variables
    */
    private double getProdT(double ncp1, double ncp2, int df1, int df2,RandomStream r){
        // Both factors use the same stream r, drawn in a fixed order: first, then second.
        double tStat1 = studentNoncentralGen(ncp1, df1, r);
        double tStat2 = studentNoncentralGen(ncp2, df2, r);
        return tStat1*tStat2;
    }
   
    
    /**
     * Returns n null product draws, split across threads in the same way as getPosteriorT.
     */
    private double[] getProdT(int n, double ncp1, double ncp2, int df1, int df2){

    	double[] output = new double[n];
        int np = Runtime.getRuntime().availableProcessors();
        ExecutorService multicore =Executors.newFixedThreadPool(np);
        int indx = 0;
        Future farray[] = new Future[np + 1];
        int section = n / np;
        int remainder = n % np;
        for(int i = 0; i < np; i++ ){
            farray[i] = multicore.submit(new prodTmulticore(section, ncp1,  ncp2, df1,  df2));
        }
        farray[np] = multicore.submit(new prodTmulticore(remainder, ncp1, ncp2, df1,  df2));
        for(int i = 0; i < np; i++ ){
            try {                
                double tmpp[]= (double []) farray[i].get();
                System.arraycopy(tmpp, 0, output, indx, section);
                indx += section;
            } catch (InterruptedException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {        	
            double tmpp[]= (double []) farray[np].get();
            System.arraycopy(tmpp, 0, output, indx, remainder);
        } catch (InterruptedException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        }
        multicore.shutdown();          
        return output;
    }
 
    
    /**
     * Returns n products of two unit-variance normals with means ncp1 and ncp2, split across
     * threads in the same way as getPosteriorT.
     */
    private double[] getProdZ(int n, double ncp1, double ncp2){

    	double[] output = new double[n];
        int np = Runtime.getRuntime().availableProcessors();
        ExecutorService multicore =Executors.newFixedThreadPool(np);
        int indx = 0;
        Future farray[] = new Future[np + 1];
        int section = n / np;
        int remainder = n % np;
        for(int i = 0; i < np; i++ ){
            farray[i] = multicore.submit(new prodZmulticore(section, ncp1, ncp2));
        }
        farray[np] = multicore.submit(new prodZmulticore(remainder, ncp1, ncp2));
        for(int i = 0; i < np; i++ ){
            try {
                double tmpp[]= (double []) farray[i].get();
                System.arraycopy(tmpp, 0, output, indx, section);
                indx += section;
            } catch (InterruptedException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            double tmpp[]= (double []) farray[np].get();
            System.arraycopy(tmpp, 0, output, indx, remainder);
        } catch (InterruptedException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ExecutionException ex) {
            Logger.getLogger(PartialPosteriorCalc.class.getName()).log(Level.SEVERE, null, ex);
        }
        multicore.shutdown();
        return output;
    }
   
    
    /**
     * Noncentral t variate: (Z + ncp) / sqrt(chi-square(df) / df). df must be at least 1.
     */
    private double studentNoncentralGen(double ncp,int df, RandomStream r){
        double z =NormalACRGen.nextDouble(r, 0.0, 1.0);
        double c = Math.sqrt((ChiSquareGen.nextDouble(r, df))/df);       
        return (z+ncp)/c;
    }
    
    
    /**
     * This will return the needed number of draws from the posterior in order
     * to generate the needed draws from the posterior using multicore methods.
     * 
     */
    class postTmulticore implements Callable    {
        private int n;
        private double t;
        private int df;
        private double[] result;
        RandomStream r;
        	
        public postTmulticore( int n,double t, int df) {
            this.n = n;
            this.t = t;
            this.df = df;
            // The stream is created in the constructor, on the submitting thread, and then used
            // only by the worker that runs call.
            r = rstreamf.newInstance();
        }
        		
        @Override
        public double[] call(){
            result = new double[n];           
            for(int i=0;i<n;i++){
            	result[i] = getPosteriorT(t,df,r);
            } 
            return result;
 	}
    }
  
    /**
     * This will return the needed number of draws from the posterior in order
     * to generate the needed draws from the posterior using multicore methods.
     * 
     */    
    class postZmulticore implements Callable    {
        private int n;
        private double z;
        private double[] result;
        NormalACRGen r;
                
        public postZmulticore( int n,double z) {
            this.n = n;
            this.z = z;
            // The generator is centred at z with standard deviation 1, so each draw is z plus
            // standard normal noise.
            r = new NormalACRGen(rstreamf.newInstance(), z,1.0);
        }
 
        @Override
        public double[] call(){
            result = new double[n];           
            for(int i=0;i<n;i++){
                result[i] = r.nextDouble();
            } 
            return result;
        }
    }    
    
    
    /**
     * This will return the needed number of draws from the null distribution for the search grid for calculation using multicore methods
     * 
     */    
    class prodTmulticore implements Callable  {
        private int n;
        private double ncp1;
        private double ncp2;
        private int df1;
        private int df2;
        private double[] result;
        RandomStream r;
        
        public prodTmulticore( int n,double ncp1, double ncp2, int df1, int df2) {
            this.n = n;
            this.ncp1 = ncp1;
            this.ncp2 = ncp2;
            this.df1 = df1;
            this.df2 = df2;
            r = rstreamf.newInstance();
        }
        
        @Override
        public double[] call(){
            result = new double[n];           
            for(int i=0;i<n;i++){
            	result[i] = getProdT(ncp1,ncp2,df1,df2,r);
            } 
            return result;
        }
    }
    
    
    /**
     * This will return the needed number of draws from the null distribution for the search grid for calculation using multicore methods
     * 
     */  
    class prodZmulticore implements Callable    {
        private int n;
        private double ncp1;
        private double ncp2;
        private double[] result;
        NormalACRGen r1;
        NormalACRGen r2;

        public prodZmulticore( int n,double ncp1, double ncp2) {
            this.n = n;
            this.ncp1 = ncp1;
            this.ncp2 = ncp2;
            // Each factor has its own stream, so the two normals in one product come from separate
            // streams.
            r1 = new NormalACRGen(rstreamf.newInstance(), ncp1,1.0);
            r2 = new NormalACRGen(rstreamf.newInstance(), ncp2,1.0);
        }
        
        @Override
        public double[] call(){
            result = new double[n];           
            for(int i=0;i<n;i++){
                result[i] = r1.nextDouble()*r2.nextDouble();
            } 
            return result;
        }
    }    
}
