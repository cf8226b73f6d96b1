// Stand-in for the IDTech UniMag SDK's StructConfigParameters: the IDTech UniMag card reader is a device these machines lack, and its SDK is not served.
package IDTech.MSR.XMLManager;

/** A reader profile: one value per column of the app's SwipeConfig table, under the column's name. */
public class StructConfigParameters {
    private int directionOutputWave;
    private int inputFrequency;
    private int outputFrequency;
    private int recordBufferSize;
    private int readBufferSize;
    private int waveDirection;
    private int highThreshold;
    private int lowThreshold;
    private int min;
    private int max;
    private int baudRate;
    private int preambleFactor;
    private int setDefault;
    private int shuttleChannel;
    private int headsetForcePlug;
    private int useVoiceRecognizition;
    private int volumeLevelAdjust;
    private String strModel;

    public int getDirectionOutputWave() {
        return directionOutputWave;
    }

    public void setDirectionOutputWave(int directionOutputWave) {
        this.directionOutputWave = directionOutputWave;
    }

    public int getInputFrequency() {
        return inputFrequency;
    }

    public void setInputFrequency(int inputFrequency) {
        this.inputFrequency = inputFrequency;
    }

    public int getOutputFrequency() {
        return outputFrequency;
    }

    public void setOutputFrequency(int outputFrequency) {
        this.outputFrequency = outputFrequency;
    }

    public int getRecordBufferSize() {
        return recordBufferSize;
    }

    public void setRecordBufferSize(int recordBufferSize) {
        this.recordBufferSize = recordBufferSize;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    public int getWaveDirection() {
        return waveDirection;
    }

    public void setWaveDirection(int waveDirection) {
        this.waveDirection = waveDirection;
    }

    public int getHighThreshold() {
        return highThreshold;
    }

    public void setHighThreshold(int highThreshold) {
        this.highThreshold = highThreshold;
    }

    public int getLowThreshold() {
        return lowThreshold;
    }

    public void setLowThreshold(int lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getPreambleFactor() {
        return preambleFactor;
    }

    public void setPreambleFactor(int preambleFactor) {
        this.preambleFactor = preambleFactor;
    }

    public int getSetDefault() {
        return setDefault;
    }

    public void setSetDefault(int setDefault) {
        this.setDefault = setDefault;
    }

    public int getShuttleChannel() {
        return shuttleChannel;
    }

    public void setShuttleChannel(int shuttleChannel) {
        this.shuttleChannel = shuttleChannel;
    }

    public int getHeadsetForcePlug() {
        return headsetForcePlug;
    }

    public void setHeadsetForcePlug(int headsetForcePlug) {
        this.headsetForcePlug = headsetForcePlug;
    }

    public int getUseVoiceRecognizition() {
        return useVoiceRecognizition;
    }

    public void setUseVoiceRecognizition(int useVoiceRecognizition) {
        this.useVoiceRecognizition = useVoiceRecognizition;
    }

    public int getVolumeLevelAdjust() {
        return volumeLevelAdjust;
    }

    public void setVolumeLevelAdjust(int volumeLevelAdjust) {
        this.volumeLevelAdjust = volumeLevelAdjust;
    }

    public String getStrModel() {
        return strModel;
    }

    public void setStrModel(String strModel) {
        this.strModel = strModel;
    }
}
