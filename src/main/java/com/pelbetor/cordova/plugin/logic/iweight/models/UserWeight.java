package com.pelbetor.cordova.plugin.logic.iweight.models;

/**
 * The person on the scale as the scale's SDK takes it: sex 1 male, 2 female; height in cm; weight
 * in tenths of a kilogram.
 */
public class UserWeight {
    private final int id;
    private final int sex;
    private final int age;
    private final int height;
    private final int weight;

    private UserWeight(int id, int sex, int age, int height, int weight) {
        this.id = id;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
    }

    public static UserWeight create(int id, int sex, int age, int height, int weight) {
        return new UserWeight(id, sex, age, height, weight);
    }

    public int getId() {
        return id;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }
}
