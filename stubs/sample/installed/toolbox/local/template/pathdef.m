function p = pathdef
%PATHDEF Search path of the Quarry sample products.
%   Made by the installer from the .phl files in toolbox/local/path.

p = [...
%%% BEGIN ENTRIES %%%
     % PLEASE FILL IN ONE DIRECTORY PER LINE
%%% END ENTRIES %%%
     ...
];
