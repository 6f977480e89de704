package com.pelbetor.cordova.plugin.logic.exceptions;

/**
 * Checked and outside the PelbetorException hierarchy.
 */
public class RepositoryException extends Exception {
}
