% Quarry Sieve Toolbox, version 1.0
%   sieve - keeps the values that pass a test
