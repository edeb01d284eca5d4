package com.wellaren.service.model;

/**
 * A server call's outcome: its data, or success false with the server's message.
 */
public final class ServiceResult<T> {
    public boolean success;
    public String message;
    public T data;
}
