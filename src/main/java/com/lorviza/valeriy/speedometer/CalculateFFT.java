package com.lorviza.valeriy.speedometer;

//Calculate a Fourier transform of the accelerometer values.
public class CalculateFFT {
    //Number of accelerometer values analyzed by FFT (length of the array).
    private int size;
    //Size of the spectrum. It must be equal to or less than the number of input data points.
    private int spectrumSize;
    //Counter stores the number of records in the array.
    private int indexData;
    //An array containing acceleration values. Old data falls out of it.
    private float[] samples;
    //An array containing spectrum values.
    private float[] spectrum;
    //Constructor class.
    //Parameters:
    //SampleSize - the size of the array for storing the values of accelerations.
    public CalculateFFT(int sampleSize){
        // The FFT below halves its block length with shifts down to 1, so the sample size must be
        // a power of two for the bit reversal and butterflies to line up.
        size=sampleSize;
        spectrumSize=size;
        indexData=0;
        samples = new float[size];
        spectrum = new float[size];
        for(float x:samples)
            x=0;
        for(float x:spectrum)
            x=0;
    }
    //A method that adds a new acceleration value to the array.
    //Returns "false" if the array has not yet been filled up,
    //"true", if the data sample is fully formed.
    public boolean setNewData(float newValue){
        boolean readyFlag;
        //If the array is not yet full, we add a new value to the end. Counter increases.
        if(indexData<size){
            // The counter stops growing at size, so after filling it stays equal to size and every
            // later call takes the shifting branch.
            samples[indexData++]=newValue;
            readyFlag=false;
        }
        //Otherwise, all its values shift by one unit, and the oldest value is thrown away.
        //A new value is added at the end.
        else{
            // Shifts in place, oldest first, costing size-1 copies per new value, so samples
            // always stays in time order with the newest last.
            for(int i=1;i<size;i++)
                samples[i-1]=samples[i];
            samples[size-1]=newValue;
            // "true" is returned only for values added after the array was already full; the call
            // that fills the last slot still returns "false".
            readyFlag=true;
        }
        return readyFlag;
    }
    //Fourier analysis method.
    //Returns an array of amplitude spectrum points, the length of which corresponds to the
    //samples[] array.
    public float[] FFTAnalys(){
        double tr, ti, wtmp;
        double[] rotation = new double[2];
        int j=1;
        //Due to the peculiarities of the implementation, the array is doubled, and every second
        //element of it is set once, and the others are zero.
        double[] data = new double[size*2];
        for (int i=0; i<data.length; i+=2) {
            data[i] = 0;
            data[i + 1] = samples[i/2];
        }
        int sign=1;
        //Bit-reversal reordering of the data.
        for (int i = 1; i < data.length; i += 2) {

            if (j > i) {
                tr = data[i];
                ti = data[i + 1];

                data[i] = data[j];
                data[i + 1] = data[j + 1];

                data[j] = tr;
                data[j + 1] = ti;
            }
            // Adds 1 to j in bit-reversed order, so each pair is swapped once, only when j > i.
            int m = size;

            while ((m >= 2) && (j > m)) {
                j -= m;
                m >>= 1;
            }

            j += m;
        }

        int mmax = 2;

        while (data.length > mmax) {

            final int istep = mmax << 1;
            // sign fixes the transform direction; a value of 1 gives the forward transform.
            final double theta = (-2 * Math.PI * sign) / mmax;

            final double sinHalfTheta = Math.sin(theta / 2);
            // Holds -2*sin^2(theta/2) = cos(theta)-1, so the twiddle factor advances by a rotation
            // without calling cos in the loop.
            rotation[1] = -2.0 * sinHalfTheta * sinHalfTheta;
            rotation[0] = Math.sin(theta);

            final double[] twiddle = new double[]{1.0, 0};

            for (int m = 1; m < mmax; m += 2) {

                wtmp = twiddle[0];
                twiddle[0] = twiddle[0] + twiddle[0] * rotation[1] - twiddle[1] * rotation[0];
                twiddle[1] = twiddle[1] + wtmp * rotation[0] + twiddle[1] * rotation[1];

                for (int i = m; i < data.length; i += istep) {

                    j = i + mmax;
                    tr = twiddle[0] * data[j] - twiddle[1] * data[j - 1];
                    ti = twiddle[0] * data[j - 1] + twiddle[1] * data[j];

                    data[j] = data[i] - tr;
                    data[j - 1] = data[i - 1] - ti;

                    data[i] += tr;
                    data[i - 1] += ti;
                }
            }

            mmax = istep;
        }
        //Amplitude spectrum compute
        for (int i=0;i<spectrumSize;i++)
            spectrum[i]= (float) (2*Math.sqrt(Math.pow(data[2*i],2)+Math.pow(data[2*i+1],2))/size);
        // The same array is returned each call and overwritten by the next one.
        return spectrum;
    }
    //Method returns the amplitude spectrum.
    public float [] getSpectrum(){
        return spectrum;
    }
    //Method returns the acceleration value array.
    public float [] getSamples(){
        return samples;
    }
}
