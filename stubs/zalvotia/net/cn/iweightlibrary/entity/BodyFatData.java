/*
 * Stand-in for the vendor scale SDK's body composition record: weight in kg, BMI, body fat,
 * subcutaneous fat, muscle, water and protein in %, visceral fat index, BMR in kcal, bone mass in
 * kg, body age, plus the profile and impedance they came from.
 */
package zalvotia.net.cn.iweightlibrary.entity;

import java.io.Serializable;

public class BodyFatData implements Serializable {

    private String date;
    private String time;
    private int number;
    private int sex;
    private int age;
    private int height;
    private int adc;
    private double weight;
    private DecimalInfo decimalInfo;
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAdc() {
        return adc;
    }

    public void setAdc(int adc) {
        this.adc = adc;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public DecimalInfo getDecimalInfo() {
        return decimalInfo;
    }

    public void setDecimalInfo(DecimalInfo decimalInfo) {
        this.decimalInfo = decimalInfo;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBfr() {
        return bfr;
    }

    public void setBfr(double bfr) {
        this.bfr = bfr;
    }

    public double getSfr() {
        return sfr;
    }

    public void setSfr(double sfr) {
        this.sfr = sfr;
    }

    public int getUvi() {
        return uvi;
    }

    public void setUvi(int uvi) {
        this.uvi = uvi;
    }

    public double getRom() {
        return rom;
    }

    public void setRom(double rom) {
        this.rom = rom;
    }

    public double getBmr() {
        return bmr;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    public double getBm() {
        return bm;
    }

    public void setBm(double bm) {
        this.bm = bm;
    }

    public double getVwc() {
        return vwc;
    }

    public void setVwc(double vwc) {
        this.vwc = vwc;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public double getPp() {
        return pp;
    }

    public void setPp(double pp) {
        this.pp = pp;
    }

    @Override
    public String toString() {
        return "BodyFatData{date=" + date + " " + time + ", number=" + number + ", sex=" + sex
                + ", age=" + age + ", height=" + height + ", adc=" + adc + ", weight=" + weight
                + ", bmi=" + bmi + ", bfr=" + bfr + ", sfr=" + sfr + ", uvi=" + uvi + ", rom=" + rom
                + ", bmr=" + bmr + ", bm=" + bm + ", vwc=" + vwc + ", bodyAge=" + bodyAge
                + ", pp=" + pp + "}";
    }
}
