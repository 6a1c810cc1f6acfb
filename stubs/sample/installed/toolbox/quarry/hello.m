function hello
%HELLO Says hello.
disp('Hello from Quarry');
