/*
 * Stand-in for the vendor's body-fat algorithm (the SDK can't be had): computes the body
 * composition from sex (1 male, 2 female), age, weight in kg, height in cm and the foot-to-foot
 * impedance in ohms, with plain published estimates:
 * BMI = kg / m²; BMR by Mifflin-St Jeor; fat-free mass by Sun et al. (2003) from height²/impedance;
 * skeletal muscle by Janssen et al. (2000); water, protein and bone mineral as the Brozek reference
 * shares of the fat-free mass (73.8 %, 19.4 %, 5.6 %); visceral fat as a fixed share of the fat mass
 * (15 % men, 8 % women), the rest subcutaneous; body age as the age at which Mifflin-St Jeor gives
 * the Katch-McArdle BMR of this fat-free mass. Without impedance only BMI and BMR are given.
 */
package cn.net.zalvotia.algorithmutil;

public class BodyFatData {

    private double bmi;
    private double bfr;
    private double sfr;
    private int uvi;
    private double rom;
    private double bmr;
    private double bm;
    private double vwc;
    private int bodyAge;
    private double pp;

    public BodyFatData(int sex, int age, double weightKg, int heightCm, int adc) {
        boolean male = sex == 1;
        double heightM = heightCm / 100.0;
        double sexTerm = male ? 5 : -161;
        double mifflinWithoutAge = 10 * weightKg + 6.25 * heightCm + sexTerm;
        bmi = round1(weightKg / (heightM * heightM));
        bmr = round1(mifflinWithoutAge - 5 * age);
        if (adc <= 0) return;

        double heightSquaredOverR = (double) heightCm * heightCm / adc;
        double fatFree = male
                ? -10.68 + 0.65 * heightSquaredOverR + 0.26 * weightKg + 0.02 * adc
                : -9.53 + 0.69 * heightSquaredOverR + 0.17 * weightKg + 0.02 * adc;
        fatFree = Math.max(0, Math.min(weightKg, fatFree));
        double fat = weightKg - fatFree;
        double visceral = fat * (male ? 0.15 : 0.08);
        double muscle = 0.401 * heightSquaredOverR + (male ? 3.825 : 0) - 0.0711 * age + 5.102;

        bfr = round1(100 * fat / weightKg);
        sfr = round1(100 * (fat - visceral) / weightKg);
        uvi = (int) Math.max(1, Math.round(visceral));
        rom = round1(100 * muscle / weightKg);
        vwc = round1(100 * 0.738 * fatFree / weightKg);
        pp = round1(100 * 0.194 * fatFree / weightKg);
        bm = round1(0.056 * fatFree);
        bodyAge = (int) Math.round((mifflinWithoutAge - (370 + 21.6 * fatFree)) / 5);
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public int getUvi() {
        return uvi;
    }

    public double getRom() {
        return rom;
    }

    public double getBmr() {
        return bmr;
    }

    public double getBm() {
        return bm;
    }

    public double getVwc() {
        return vwc;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public double getPp() {
        return pp;
    }
}
