package com.obvizo.musclematics.rest.model;

/**
 * Envelope of every API response: {"success": true, "status": 200, "message": "...", "data": ...}.
 * The server answers HTTP 200 even for app errors and puts the app code in status, for example
 * 4000 (invalid token), 4003 (sign-up done, with success true) or 4007 (account not verified).
 */
public class BaseResponse<T>
{
    private boolean success;

    /**
     * Boxed, because callers unbox it with intValue() and it may be missing.
     */
    private Integer status;

    private String message;

    private T data;

    public BaseResponse()
    {
    }

    public boolean isSuccess()
    {
        return success;
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public T getData()
    {
        return data;
    }

    public void setData(T data)
    {
        this.data = data;
    }
}
