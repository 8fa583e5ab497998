package System;

/// the result of an asynchronous operation, handed to its completion callback
public interface IAsyncResult 
{
}
