% Quarry sample product, version 1.0
%   hello - says hello
