function out = sieve(in, test)
%SIEVE Keeps the values of IN for which TEST is true.
out = in(arrayfun(test, in));
