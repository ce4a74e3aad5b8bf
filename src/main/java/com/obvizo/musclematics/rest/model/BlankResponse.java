package com.obvizo.musclematics.rest.model;

/**
 * Data of calls whose payload is not read. The server sends an object or null as data, never an
 * array.
 */
public class BlankResponse
{
    public BlankResponse()
    {
    }
}
